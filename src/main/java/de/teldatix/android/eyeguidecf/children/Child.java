/*
 * Models a child record from the KINDER table: a string id, a name, a gender stored as a Gender
 * constant name, a birthday in epoch milliseconds with -1 meaning unset, and a picture name.
 * Display and sort text fall back to a localized "unknown" name when the name is empty. The gender
 * maps to colour and icon resources. getAgeText turns the birthday into a localized age in years,
 * months or days. Rows are read with loadListFields, and loadDetailFields reads the same columns.
 */
package de.teldatix.android.eyeguidecf.children;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * -------------- Child info
 *
 */
public class Child extends BaseEntity2 implements Titled, Flaggable {
    /**
     * Cache for getDisplayTitle, filled on first use while empty.
     */
    protected String displayTitle;
    private String name;
    private String gender;
    private Long birthday;
    private String picture;

    public Child() {
        id = "";
        name = "";
        gender = "";
        birthday = -1L;
        picture = "";
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isFlagged() {
        return true;
    }

    public String getBirthdayText() {
        Date birthdate = getBirthdayDate();
        // Formats the birthday as day.month.year in the default locale and time zone, so an unset
        // value of -1 shows as the day before the epoch, or the epoch day itself, depending on the
        // zone.
        return new SimpleDateFormat("dd.MM.yyyy").format(birthdate);
    }

    public Long getBirthday() {
        return birthday;
    }

    public Date getBirthdayDate() {
        return new Date(getBirthday());
    }

    public String getBirthdayValue() {
        // Decimal epoch milliseconds, for example "-1" when the birthday is unset.
        return String.format("%d", getBirthday());
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public enum Gender {
        FEMALE, MALE, UNKNOWN
    }

    public void resetToDefaults() {
        // Gives a new child the UNKNOWN gender and a birthday of now, so the gender lookups below
        // find a valid constant.
        gender = Gender.UNKNOWN.name();
        birthday = new Date().getTime();
    }

    public void generateId() {
        // A random UUID string, used as the primary key when inserting into KINDER.
        id = UUID.randomUUID().toString();
    }

    public void setBirthday(Long birthday) {
        // Null is stored as -1, so getBirthday never returns null after this and the unboxing in
        // getBirthdayDate cannot fail on it.
        if(birthday != null)
        this.birthday = birthday;
        else
            this.birthday = -1L;
    }

    public void setGender(String p_gender) {
        gender = p_gender;
    }

    public void setName(String p_name) {
        name = p_name;
    }

    @Override
    public String getTitle() {
        return getDisplayName();
    }

    @Override
    public String getDisplayTitle() {
        if (TextUtils.isEmpty(displayTitle))
            displayTitle = combine(combine(getDisplayName(), getBirthdayValue()), getGender());
        return displayTitle;
    }

    @Override
    public String getSortKey() {
        // getDisplayName substitutes a resource string for an empty name, so the birthday value is
        // used only if that string is empty too.
        return !TextUtils.isEmpty(getDisplayName()) ? getDisplayName() : getBirthdayValue();
    }

    @Override
    public Class getEntityClass() {
        return Child.class;
    }

    public String getPicture() {
        return picture;
    }

    public int getGenderColor() {
        // gender must hold one of the Gender names. Gender.valueOf throws IllegalArgumentException
        // for any other text, including the "" default, and NullPointerException for null.
        // getGenderIcon has the same requirement.
        Gender gender = Gender.valueOf(this.gender);
        switch (gender) {
            case FEMALE:
                return R.color.gender_female;
            case MALE:
                return R.color.gender_male;
            default:
                return R.color.gender_unknown;
        }
    }

    public String getDisplayName() {
        if (name == null || name.isEmpty())
            return EyeGuideCFApp.getInstance().getResources().getString(R.string.name_unknown);
        else
            return name;
    }

    public int getGenderIcon() {
        Gender gender = Gender.valueOf(this.gender);
        switch (gender) {
            case FEMALE:
                return R.drawable.girl;
            case MALE:
                return R.drawable.boy;
            default:
                return R.drawable.unknown;
        }
    }

    public String getAgeText() {
        Date birthdayDate = getBirthdayDate();
        Date currentDate = new Date();
        // Whole days between the birthday and now, truncated toward zero. A birthday less than a
        // day ahead gives 0, so the unborn text below is skipped and the method returns "0" with
        // the plural day text.
        long diff = (currentDate.getTime() - birthdayDate.getTime()) / (1000 * 60 * 60 * 24);

        if (birthdayDate.after(currentDate)) {
            if (diff != 0) {
                return EyeGuideCFApp.getInstance().getResources().getString(R.string.unborn);
            }
        }

        // Years use 365-day blocks and months use 30-day blocks. For example, 400 days gives "1"
        // and the year text, 45 days gives "1" and the month text, and 20 days gives "20" and the
        // days text.
        long years = diff / 365;
        long months = diff / 30;
        if (years != 0) {
            if (years == 1)
                return String.format("%d %s", years, EyeGuideCFApp.getInstance().getResources().getString(R.string.year));
            else
                return String.format("%d %s", years, EyeGuideCFApp.getInstance().getResources().getString(R.string.years));
        } else {
            if (months != 0) {
                // 360 to 364 days still count as less than a year
                if (months == 12) {
                    // 360 to 364 days divide to 12 months but 0 years, so they are shown as 11
                    // months. For example, 362 / 30 = 12, which becomes 11.
                    months = 11;
                }

                if (months == 1)
                    return String.format("%d %s", months, EyeGuideCFApp.getInstance().getResources().getString(R.string.month));
                else
                    return String.format("%d %s", months, EyeGuideCFApp.getInstance().getResources().getString(R.string.months));
            } else {
                if (diff == 1)
                    return String.format("%d %s", diff, EyeGuideCFApp.getInstance().getResources().getString(R.string.day));
                else
                    return String.format("%d %s", diff, EyeGuideCFApp.getInstance().getResources().getString(R.string.days));
            }
        }
    }

    public Child loadListFields(Cursor p_cursor) {
        // Each column falls back to "" or -1 when CursorHelper finds no value. An empty GESCHLECHT
        // then fails in the gender lookups unless it is set before they run.
        id = CursorHelper.getString(p_cursor, "ID", "");
        name = CursorHelper.getString(p_cursor, "NAME", "");
        gender = CursorHelper.getString(p_cursor, "GESCHLECHT", "");
        birthday = CursorHelper.getLong(p_cursor, "GEBURTSTAG", -1L);
        picture = CursorHelper.getString(p_cursor, "BILD", "");
        return this;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Child loadDetailFields(Cursor p_cursor) {
        loadListFields(p_cursor);
        return this;
    }
}
