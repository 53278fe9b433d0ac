/*
 * Holds one licence row read from a cursor and exposes its texts, image names and sort key to the
 * licence lists built by LicenseProvider.
 */
package de.teldatix.android.eyeguidecf.core.data.model.license;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A licence or certificate an exhibitor holds: a row of LIZENZEN.
 */
public class LicenseEntry extends BaseItem implements Titled {
    /**
     * Every text field starts as "", so the getters never return null, even before load has run.
     */
    private String title = "";
    private String infoText = "";
    private String licenseText = "";
    private String logoName = "";
    private String imageName = "";
    private String sortOrder = "";

    /**
     * id comes from BaseItem; it is set to "" so a fresh entry has no null id.
     */
    public LicenseEntry() {
        id = "";
    }

    /**
     * Overwrites every field from the cursor's current row. Missing values fall back to "" and
     * flags to 0. It returns this, so LicenseProvider can create and fill an entry in one
     * expression.
     */
    public LicenseEntry load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        title = CursorHelper.getString(c, "TITEL", "");
        infoText = CursorHelper.getString(c, "INFO", "");
        licenseText = CursorHelper.getString(c, "LIZENZTEXT", "");
        logoName = CursorHelper.getString(c, "LOGO", "");
        imageName = CursorHelper.getString(c, "BILD", "");
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        // flags is inherited from BaseItem and is the only numeric column read here.
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSortKey() {
        return sortOrder;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getLicenseText() {
        return licenseText;
    }

    public String getLogoName() {
        return logoName;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Matches LicenseProvider.getItemClass, so items and provider report the same class.
     */
    @Override
    public Class getEntityClass() {
        return LicenseEntry.class;
    }
}
