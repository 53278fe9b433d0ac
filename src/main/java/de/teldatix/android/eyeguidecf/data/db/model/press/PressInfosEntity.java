/*
 * Holds one PRESSEINFOS row read by load and exposes it through the item, title and sort
 * interfaces. The company id doubles as the parent id and S_ORDER as the sort key. The '|'
 * separated picture names are turned into download addresses using the app's press image base.
 */
package de.teldatix.android.eyeguidecf.data.db.model.press;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A press release of an exhibitor: a row of PRESSEINFOS.
 */
public class PressInfosEntity extends BaseItem implements Titled {
    private String title = "";
    /**
     * The subtitle and the three ids stay null when their column is missing or NULL, while the
     * text fields fall back to an empty string.
     */
    private String subtitle;
    private String description = "";
    private String companyId;
    private String personId;
    private String contactId;
    private String logo = "";
    private String images = "";
    private String captions = "";
    private String sortOrder = "";

    /**
     * Sets the inherited id to an empty string so an entity that was never loaded has no null id.
     */
    public PressInfosEntity() {
        id = "";
    }

    public PressInfosEntity load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        title = CursorHelper.getString(c, "TITEL", "");
        subtitle = CursorHelper.getString(c, "UNTERTITEL", null);
        description = CursorHelper.getString(c, "INFO", "");
        companyId = CursorHelper.getString(c, "FIRMA_ID", null);
        personId = CursorHelper.getString(c, "PERSON_ID", null);
        contactId = CursorHelper.getString(c, "KONTAKT_ID", null);
        logo = CursorHelper.getString(c, "LOGO", "");
        images = CursorHelper.getString(c, "BILDER", "");
        captions = CursorHelper.getString(c, "BILD_TEXTE", "");
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // The inherited remoteSubtitle is given the same value as the subtitle just read.
        remoteSubtitle = subtitle;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    /** The text (HTML). */
    @Override
    public String getDescription() {
        return description;
    }

    /** The text, as shared. */
    public String getText() {
        return description;
    }

    @Override
    public String getSortKey() {
        return sortOrder;
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public String getParentId() {
        return companyId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getLogoFileName() {
        return logo;
    }

    /** The picture file names, separated by '|'. */
    public String getTempFileList() {
        return images;
    }

    /** The download address of each picture, separated by '|'. */
    public String getImageUrlList() {
        // A null or empty list is returned as it is, so a release without pictures gets no base
        // address.
        if (TextUtils.isEmpty(images)) {
            return images;
        }
        String base = EyeGuideCFApp.getInstance().getPressImageUrl();
        StringBuilder sb = new StringBuilder();
        // The '|' is escaped because split takes a regular expression. Trailing empty names are
        // dropped, so "a.jpg|" gives one entry.
        for (String name : images.split("\\|")) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            // Each name gets the base address in front of it, or nothing if the base is null. With
            // base "B/" and images "a.jpg|b.jpg" the result is "B/a.jpg|B/b.jpg".
            sb.append(base == null ? "" : base).append(name);
        }
        return sb.toString();
    }

    /** One caption per picture, separated by '|'. */
    public String getCaptionList() {
        return captions;
    }

    @Override
    public Class getEntityClass() {
        return PressInfosEntity.class;
    }
}
