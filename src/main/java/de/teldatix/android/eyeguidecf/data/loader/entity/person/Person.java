/*
 * Holds one person and fills it from a cursor row of PERSONEN in load, reading each column by name
 * and then copying the organization into the inherited subtitle field. Display text is computed on
 * demand: getFullName, which getName and getTitle both return, prefers an explicitly set full name
 * and otherwise joins title, first and last name. getSortKey and getSectionKey derive list order
 * and grouping from the sort-order column and the position. Several getters are aliases of one
 * field, so one setter changes what all of its aliases return.
 */
package de.teldatix.android.eyeguidecf.data.loader.entity.person;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A person: a row of PERSONEN (speaker, press contact), or a contact of the matchmaking.
 */
public class Person extends BaseItem implements Titled {
    private String firstName;
    private String lastName;
    /**
     * Stays null until setFullName is called; load never sets it, so cursor-loaded persons always
     * get the joined name.
     */
    private String fullName;
    /**
     * load reads TITEL with a null default, as it does FIRMA_ID, while the other columns pass an
     * empty string.
     */
    private String title;
    private String organization;
    private String companyId;
    private String position;
    private String address;
    private String email;
    private String phone;
    private String mobile;
    private String fax;
    private String website;
    private String info;
    private String photo;
    /**
     * Starts empty so getSortKey falls back to the names for a person that was never loaded.
     */
    private String sortOrder = "";

    public Person() {
        id = "";
    }

    /** Reads the columns of PERSONEN that the cursor holds. */
    public Person load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        firstName = CursorHelper.getString(c, "VORNAME", "");
        lastName = CursorHelper.getString(c, "NACHNAME", "");
        title = CursorHelper.getString(c, "TITEL", null);
        organization = CursorHelper.getString(c, "FIRMA", "");
        companyId = CursorHelper.getString(c, "FIRMA_ID", null);
        position = CursorHelper.getString(c, "POSITION", "");
        address = CursorHelper.getString(c, "ADRESSE", "");
        email = CursorHelper.getString(c, "EMAIL", "");
        phone = CursorHelper.getString(c, "TELEFON", "");
        mobile = CursorHelper.getString(c, "MOBILTELEFON", "");
        fax = CursorHelper.getString(c, "FAX", "");
        website = CursorHelper.getString(c, "WEB", "");
        info = CursorHelper.getString(c, "INFO", "");
        photo = CursorHelper.getString(c, "BILD", "");
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // The organization doubles as the subtitle, so a later setOrganization does not update it.
        remoteSubtitle = organization;
        return this;
    }

    /** The full name as given, else title, first and last name. */
    public String getFullName() {
        // An empty full name counts as unset, just like null.
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
        // Example: title "Dr.", first name null, last name "Weber" gives "Dr. Weber"; with all
        // three empty the result is "".
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{title, firstName, lastName}) {
            if (!TextUtils.isEmpty(part)) {
                // A space goes only between parts that are present, so a skipped part leaves no
                // double space.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public String getName() {
        return getFullName();
    }

    @Override
    public String getTitle() {
        return getFullName();
    }

    /** Last name first, so lists sort by it. */
    @Override
    public String getSortKey() {
        // Example: no S_ORDER, last name "Weber" and first name "Anna" give the key "Weber Anna".
        return TextUtils.isEmpty(sortOrder) ? lastName + " " + firstName : sortOrder;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /** The academic title, such as "Dr.". */
    public String getPersonTitle() {
        // Returns the raw academic title, whereas getTitle returns the whole display name.
        return title;
    }

    /**
     * Sets the academic title, not the display title; getTitle still returns the joined full name.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * getCompany, getCompanyName and getOrganization all return the same field.
     */
    public String getCompany() {
        return organization;
    }

    public String getCompanyName() {
        return organization;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRole() {
        return position;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getMail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getWeb() {
        return website;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getInfo() {
        return info;
    }

    /** The picture: a file name of the content, or the URL of a matchmaking contact. */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * getPhoto, getImageName, getPictureName, getPhotoUrl and getImageUrl all return the same
     * photo value.
     */
    public String getImageName() {
        return photo;
    }

    public String getPictureName() {
        return photo;
    }

    public String getPhotoUrl() {
        return photo;
    }

    public String getImageUrl() {
        return photo;
    }

    /** Speakers are grouped by their role. */
    public String getSectionKey() {
        // A null position maps to "", so every person without a role falls into one shared
        // section.
        return position == null ? "" : position;
    }

    public String getSectionTitle() {
        return getSectionKey();
    }

    public boolean isFavoriteAvailable() {
        return isFavorable();
    }

    /** A contact can be saved when there is a way to reach the person. */
    public boolean isAddContactEnabled() {
        // Example: a person with only fax and website set cannot be added, because only email,
        // phone and mobile count.
        return !TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(mobile);
    }

    public boolean canAddContact() {
        return isAddContactEnabled();
    }

    @Override
    public Class getEntityClass() {
        // Always Person.class, even for an instance of a subclass.
        return Person.class;
    }
}
