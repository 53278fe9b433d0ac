/*
 * Wraps a talk as one child's appointment: the constructor copies the talk, keeps the child and
 * shifts the start and end dates by the child's birthday value to the start of a day. The child
 * then shapes the rest: subtitle and full title add the child's name for examinations and
 * vaccinations, the key joins child id and talk id, and the search text takes in the child's own.
 * Without a child, subtitle, key and full title fall back to the talk's own values.
 */
package de.teldatix.android.eyeguidecf.appointments;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Appointment extends Talk {

    public enum EventType {

        ETExamination,
        ETEXaminationPregnancy,
        ETVaccination,
        ETOther
    }

    /**
     * May be null; every method that reads it checks for null first.
     */
    private Child detail;

    public Appointment(Talk other, Child detail) {
        super(other);
        // Must be set before the dates are adjusted, because adjustToDayStart reads it to decide
        // whether to shift them.
        this.detail = detail;

        if (getStartDate() != null) {
            startDate = adjustToDayStart(getStartDate());
        }
        if (getEndDate() != null) {
            endDate = adjustToDayStart(getEndDate());
        }
    }

    // Offsets the date by the child's birthday value and truncates it to the start of that day.
    private Date adjustToDayStart(Date in) {
        // A talk of the fair (AppointmentLoader) is seen through no child and keeps its time.
        if (detail == null) {
            return in;
        }
        // A talk time of T ms and a birthday value of B give T+B; the time of day is then cleared
        // in the default time zone.
        Date out = new Date(in.getTime() + detail.getBirthday());
        out.setHours(0);
        out.setMinutes(0);
        out.setSeconds(0);

        return out;
    }

    @Override
    public String getSubtitle() {
        if (detail == null) {
            return super.getSubtitle();
        }
        // Examinations and vaccinations name the child only when the name is not empty; an empty
        // name falls through to the plain category, as the other types do.
        switch (getEventType()) {
            case ETExamination:
            case ETVaccination:
                if (!TextUtils.isEmpty(detail.getName())) {
                    return category + " für " + detail.getName();
                }
            case ETEXaminationPregnancy:
            case ETOther:
            default:
                return category;
        }
    }

    @Override
    public String getLongTitle() {
        return getFullTitle();
    }

    /** The day of the examination for the child. */
    public Date getDate() {
        return getStartDate();
    }

    /** The day as "yyyyMMdd", which sorts by date. */
    public String getDateKey() {
        // Locale.ROOT keeps the digits independent of the device locale, and the fixed widths make
        // string order follow date order.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(getStartDate());
    }

    /** The id of the examination (the talk) behind the appointment. */
    public String getExaminationId() {
        return getId();
    }

    /** The child's id and the examination's id, as AppointmentFactory.createFromKey reads them. */
    @Override
    public String getKey() {
        if (detail == null) {
            return super.getKey();
        }
        return detail.getId() + "|" + getId();
    }

    public Child getDetail() {
        return detail;
    }

    public String getFullTitle() {
        if (detail == null) {
            return title;
        }
        // Unlike getSubtitle, the name is appended here without an emptiness check.
        switch (getEventType()) {
            case ETExamination:
            case ETVaccination:
                return title + " " + detail.getName();
            case ETEXaminationPregnancy:
            case ETOther:
            default:
                return title;
        }
    }

    public String getYear() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy", Locale.getDefault());
        return f.format(getStartDate());
    }

    public EventType getEventType() {
        // Case-sensitive prefix match on the category; anything else becomes ETOther.
        if (category.startsWith("Früherkennungsuntersuchung")) {
            return EventType.ETExamination;
        } else if (category.startsWith("Vorsorgeuntersuchung")) {
            return EventType.ETEXaminationPregnancy;
        } else if (category.startsWith("Impfung")) {
            return EventType.ETVaccination;
        } else {
            return EventType.ETOther;
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getSearchText() {
        // Cached in searchText and rebuilt only while empty: long title, then the description or,
        // if that is empty, the short description, then the child's search text.
        if (TextUtils.isEmpty(searchText)) {
            searchText = getLongTitle();
            if (!TextUtils.isEmpty(getDescription())) {
                searchText = appendSearchTerm(searchText, getDescription());
            } else {
                searchText = appendSearchTerm(searchText, getShortDescription());
            }
            if (getDetail() != null) {
                searchText = appendSearchTerm(searchText, getDetail().getSearchText());
            }
        }
        return searchText;
    }

    @Override
    public String getSortKey() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return f.format(getStartDate());
    }

    @Override
    public Item copy() {
        // The constructor would add the birthday value to the already shifted dates a second time,
        // so the copy's dates are reset to this instance's.
        Appointment copy = new Appointment(this, getDetail());
        copy.startDate = startDate;
        copy.endDate = endDate;
        return copy;
    }
    
}
