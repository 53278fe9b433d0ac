/*
 * Maps one product row, read through a cursor, into an item with string fields and a flag bitmask.
 * populateList fills only the columns a list row needs, and populate adds the detail columns on
 * top, so the cursor must carry the matching column set from ProductLoader. isCleared combines the
 * FLAG_LOCKED bit with boolean preferences of the app, one per hall of the product's stands or one
 * for all halls. The relation table and key column name the link from products to stands.
 */
package de.teldatix.android.eyeguidecf.model.db.entity.product;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

/**
 * A product: a row of PRODUKTE (a vehicle, the subclass, one of FAHRZEUGE with the same columns).
 */
public class Product extends BaseItem implements Titled, Flaggable {
    /**
     * Bit tested in SQL by ProductQuery as FLAGS & 1 <> 0; flags combine, e.g. 3 means innovation
     * and locked.
     */
    public static final int FLAG_INNOVATION = 1;
    /** Locked until the hall of one of its stands is cleared. */
    public static final int FLAG_LOCKED = 2;

    /**
     * Every field starts as an empty string, so the getters return "" until a populate method has
     * run.
     */
    private String name = "";
    private String number = "";
    private String companyId = "";
    private String company = "";
    private String infoHtml = "";
    private String website = "";
    private String pictureName = "";
    private String images = "";
    private String imageCaptions = "";
    private String extraResources = "";
    private String logo = "";
    private String sortOrder = "";

    /** Reads the columns a list row shows. */
    public Product populateList(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        name = CursorHelper.getString(c, "NAME", "");
        number = CursorHelper.getString(c, "NUMMER", "");
        companyId = CursorHelper.getString(c, "FIRMA_ID", "");
        company = CursorHelper.getString(c, "FIRMA", "");
        pictureName = CursorHelper.getString(c, "BILD", "");
        images = CursorHelper.getString(c, "BILDER", "");
        logo = CursorHelper.getString(c, "LOGO", "");
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        // A missing FLAGS value gives 0: no bit is set, so such a product is never locked.
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // The subtitle of the item is the company name read just above.
        remoteSubtitle = company;
        return this;
    }

    /** Reads the whole row. */
    public Product populate(Cursor c) {
        // The list columns are read first, so a detail cursor must also hold every list column, as
        // ProductLoader.detailColumns supplies.
        populateList(c);
        infoHtml = CursorHelper.getString(c, "INFO", "");
        website = CursorHelper.getString(c, "WEB", "");
        imageCaptions = CursorHelper.getString(c, "BILD_TEXTE", "");
        extraResources = CursorHelper.getString(c, "EXTRA", "");
        return this;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSortKey() {
        return sortOrder;
    }

    public String getNumber() {
        return number;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getInfoHtml() {
        return infoHtml;
    }

    public String getWebsite() {
        return website;
    }

    public String getPictureName() {
        return pictureName;
    }

    /** Picture names, separated by '|'. */
    public String getImages() {
        return images;
    }

    /** One caption per picture, separated by '|'. */
    public String getImageCaptions() {
        return imageCaptions;
    }

    /** Further files, separated by '|'. */
    public String getExtraResources() {
        return extraResources;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isFlagSet(int flag) {
        return hasFlag(flag);
    }

    /** False for a locked product whose hall is not cleared yet. */
    public boolean isActive() {
        return isCleared();
    }

    /** True unless the product is locked and none of its halls has been cleared. */
    public boolean isCleared() {
        // Unlocked products need no preference lookups at all.
        if (!hasFlag(FLAG_LOCKED)) {
            return true;
        }
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        // One preference clears every hall at once.
        if (app.getBooleanPref("hall_clearance_*", false)) {
            return true;
        }
        // Example: flags 2, no "*" preference, stands in halls A and B, and only
        // "hall_clearance_B" true: the loop returns true at B. With no stands, a locked product
        // stays not cleared.
        for (Stand s : getStands()) {
            if (app.getBooleanPref("hall_clearance_" + s.getHall(), false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getParentId() {
        return companyId;
    }

    @Override
    public String getKeyValue() {
        return id;
    }

    @Override
    public String getRelationTable() {
        // The relation table and its key column link this product's id, from getKeyValue, to
        // stands.
        return "PRODUKTE_STAENDE_REL";
    }

    @Override
    public String getKeyColumn() {
        return "PRODUKT_ID";
    }

    @Override
    public Class getEntityClass() {
        return Product.class;
    }
}
