/*
 * Models a brand row from the MARKEN table. loadListFields fills the id, logo, name, sort order,
 * firm and flag fields, and loadDetailFields adds the contact and text fields on top of them.
 * Titles, sort key and description are derived from these fields, and the display title is cached
 * after its first use. The remote subtitle and info are not read from the row: they are taken from
 * the firm whose id is firmaId, fetched through EntityFetcher the first time either value is asked
 * for. copy goes through the protected copy constructor.
 */
package de.teldatix.android.eyeguidecf.brands;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;

public final class Brand extends BaseItem implements Titled, Flaggable {
    private String address;
    private String city;
    private String country;
    private String email;
    private String fax;
    private String info;
    private String firmaId;
    private String firma;
    private String logo;
    private String name;
    private String phone;
    private String mobilePhone;
    private String web;
    private Integer splashId;
    private String zip;
    private String sortOrder;
    private String cachedTitle;

    /**
     * Every text field starts as "" and splashId as -1, so getters return non-null values before
     * any cursor is loaded. cachedTitle starts as null so that the display title is computed on
     * first use.
     */
    public Brand() {
        id = "";
        address = "";
        city = "";
        country = "";
        email = "";
        fax = "";
        info = "";
        firmaId = "";
        firma = "";
        logo = "";
        name = "";
        phone = "";
        mobilePhone = "";
        splashId = -1;
        web = "";
        zip = "";
        sortOrder = "";
        cachedTitle = null;
        cachedData = null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    // Takes the remote values from the firm this brand belongs to
    private void loadRemote() {
        BaseItem firm = (Firm) new EntityFetcher().loadItem(ContentKind.LIST, firmaId);
        if (firm != null) {
            remoteSubtitle = firm.getRemoteSubtitle();
            remoteInfo = firm.getRemoteInfo();
        }

        if (remoteSubtitle == null) {
            remoteSubtitle = "";
        }

        if (remoteInfo == null) {
            remoteInfo = "";
        }
    }

    @Override
    public String getRemoteInfo() {
        // Fetches lazily when either remote field is still unset, so the first call to this method
        // or to getRemoteSubtitle loads both values.
        if (remoteSubtitle == null || remoteInfo == null)
            loadRemote();
        return super.getRemoteInfo();
    }

    public String getFirma() {
        return firma;
    }

    public String getFirmaId() {
        return firmaId;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /** Street, postal code, city and country. */
    public String getAddress() {
        // Starts with the street, then adds "zip city" and the country, each after ", " when
        // something is already present. Trimming handles an empty zip or city. For example,
        // address "Main St 1", zip "12345", city "Berlin" and an empty country give "Main St 1,
        // 12345 Berlin". An empty address with city "Paris" and country "France" gives "Paris,
        // France" with no leading comma.
        StringBuilder sb = new StringBuilder(address);
        String place = (zip + " " + city).trim();
        for (String part : new String[]{place, country}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? ", " : "").append(part);
            }
        }
        return sb.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobilePhone;
    }

    public String getWebUrl() {
        return web;
    }

    public String getCompanyId() {
        return firmaId;
    }

    public String getItemId() {
        return id;
    }

    public String getLogoFileName() {
        return logo;
    }

    public String getImageName() {
        return logo;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /** The brand's text (HTML). */
    public String getInfo() {
        return info;
    }

    public boolean isSaveable() {
        return isSavable();
    }

    public Brand loadDetailFields(Cursor p_cursor) {
        // Reads the list columns first, so a detail cursor must also contain every list column.
        // BrandQuery.DETAIL_COLUMNS starts with LIST_COLUMNS for this reason. Each value passes ""
        // (or -1 for SPLASH_ID) as the fallback to CursorHelper.
        loadListFields(p_cursor);

        address = CursorHelper.getString(p_cursor, "ADRESSE", "");
        city = CursorHelper.getString(p_cursor, "STADT", "");
        country = CursorHelper.getString(p_cursor, "LAND", "");
        email = CursorHelper.getString(p_cursor, "EMAIL", "");
        fax = CursorHelper.getString(p_cursor, "FAX", "");
        info = CursorHelper.getString(p_cursor, "INFO", "");
        phone = CursorHelper.getString(p_cursor, "TELEFON", "");
        mobilePhone = CursorHelper.getString(p_cursor, "MOBILTELEFON", "");
        splashId = CursorHelper.getInt(p_cursor, "SPLASH_ID", -1);
        web = CursorHelper.getString(p_cursor, "WEB", "");
        zip = CursorHelper.getString(p_cursor, "PLZ", "");

        return this;
    }

    public Brand loadListFields(Cursor p_cursor) {
        id = CursorHelper.getString(p_cursor, "ID", "");
        logo = CursorHelper.getString(p_cursor, "LOGO", "");
        name = CursorHelper.getString(p_cursor, "NAME", "");
        sortOrder = CursorHelper.getString(p_cursor, "S_ORDER", "");
        firma = CursorHelper.getString(p_cursor, "FIRMA", "");
        firmaId = CursorHelper.getString(p_cursor, "FIRMA_ID", "");

        // FLAGS falls back to 0 when the cursor does not supply it.
        flags = CursorHelper.getInt(p_cursor, "FLAGS", 0);

        return this;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getDisplayTitle() {
        // Name and firm are joined with no separator, so name "A" and firm "B" give "AB". The
        // value is recomputed only while the cache is null or empty, so later field changes are
        // not reflected after the first non-empty result.
        if (TextUtils.isEmpty(cachedTitle))
            cachedTitle = getName() + getFirma();
        return cachedTitle;
    }

    @Override
    public String getSortKey() {
        return sortOrder;
    }

    @Override
    public Item copy() {
        // The copy constructor does not carry over cachedTitle, so the copy computes its display
        // title again on first use.
        Brand brand = new Brand(this);
        return brand;
    }

    @Override
    public Class getEntityClass() {
        return Brand.class;
    }

    @Override
    public String getDescription() {
        // Puts the firm name in front of the inherited description. For example, firm "F" and
        // description "D" give "F - D". Firm "F" with an empty description gives "F". An empty
        // firm returns the inherited description unchanged.
        String description = super.getDescription();

        if (TextUtils.isEmpty(firma) == false) {

            if (TextUtils.isEmpty(description) == false)
                return firma + " - " + description;
            else
                return firma;
        }

        return description;
    }

    @Override
    public String getRemoteSubtitle() {
        // Same lazy load as getRemoteInfo. Whichever getter runs first fills both remote fields.
        if (remoteSubtitle == null || remoteInfo == null)
            loadRemote();
        return super.getRemoteSubtitle();
    }

    @Override
    public String getParentId() {
        return firmaId;
    }

    @Override
    public String getFirmaIdColumn() {
        return "FIRMA_ID";
    }

    @Override
    public String getStandIdColumn() {
        return "STAND_ID";
    }

    @Override
    public String getRelationTable() {
        return "FIRMEN_STAENDE_REL";
    }

    /**
     * The base part is copied by the super constructor. This constructor then copies every field
     * of this class except cachedTitle.
     */
    protected Brand(Brand p_other) {
        super(p_other);

        id = p_other.id;
        address = p_other.address;
        city = p_other.city;
        country = p_other.country;
        email = p_other.email;
        fax = p_other.fax;
        info = p_other.info;
        logo = p_other.logo;
        name = p_other.name;
        phone = p_other.phone;
        mobilePhone = p_other.mobilePhone;
        splashId = p_other.splashId;
        web = p_other.web;
        zip = p_other.zip;
        sortOrder = p_other.sortOrder;
        cachedData = p_other.cachedData;
        firmaId = p_other.firmaId;
        firma = p_other.firma;
    }
}
