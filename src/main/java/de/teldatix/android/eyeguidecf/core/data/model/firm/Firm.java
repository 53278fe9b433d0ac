/*
 * Holds one FIRMEN row as read by load, plus data fetched on demand: its stands and its parent and
 * linked exhibitors. The stands are fetched once through BaseItem's getStands and then cached, and
 * the first of them serves as the main stand for the hall, stand name and key. The remote subtitle
 * is built from the stand titles on the first request. Latitude and longitude are plain
 * coordinates until a setter is called; after that hasRoute is true and the same two fields are
 * read as distance and bearing.
 */
package de.teldatix.android.eyeguidecf.core.data.model.firm;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.catalog.model.SocialLink;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

/**
 * An exhibitor: a row of FIRMEN. Its stands come from FIRMEN_STAENDE_REL, the first of them
 * (S_ORDER "01", "" or NULL) being the main stand.
 */
public class Firm extends BaseItem implements Titled, Flaggable {
    /**
     * FLAGS bits, which can be combined: 5 means main exhibitor (1) plus cross reference (4).
     * Firm's values differ from ContentNode's, so a bit only has meaning within its own class.
     */
    public static final int FLAG_MAIN_EXHIBITOR = 1;
    public static final int FLAG_CO_EXHIBITOR = 2;
    public static final int FLAG_CROSS_REFERENCE = 4;

    private String name = "";
    private String number = "";
    private String parentId;
    private String linkedId;
    private String street = "";
    private String zip = "";
    private String city = "";
    private String country = "";
    private String phone = "";
    private String mobile = "";
    private String fax = "";
    private String email = "";
    private String website = "";
    private String contactUrl;
    private String profile;
    private String info = "";
    private String logo = "";
    private String splashImage;
    private String imageIds = "";
    private String imageUrls = "";
    private String socialLinks = "";
    private int segments;
    private String sortOrder = "";
    private double latitude;
    private double longitude;
    /**
     * Set by either position setter; it tells that latitude and longitude now hold distance and
     * bearing.
     */
    private boolean relative;
    /**
     * Null until getStands first runs.
     */
    private List<Stand> stands;

    public Firm() {
        id = "";
    }

    /** Reads the columns of FIRMEN that the cursor holds. */
    public Firm load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        name = CursorHelper.getString(c, "NAME", "");
        number = CursorHelper.getString(c, "NUMMER", "");
        // PARENT_ID, LINKED_ID, KONTAKT_URL, PROFIL and SPLASH_ID default to null, while the other
        // text columns default to empty strings, so those five fields need null checks.
        parentId = CursorHelper.getString(c, "PARENT_ID", null);
        linkedId = CursorHelper.getString(c, "LINKED_ID", null);
        street = CursorHelper.getString(c, "ADRESSE", "");
        zip = CursorHelper.getString(c, "PLZ", "");
        city = CursorHelper.getString(c, "STADT", "");
        country = CursorHelper.getString(c, "LAND", "");
        phone = CursorHelper.getString(c, "TELEFON", "");
        mobile = CursorHelper.getString(c, "MOBILTELEFON", "");
        fax = CursorHelper.getString(c, "FAX", "");
        email = CursorHelper.getString(c, "EMAIL", "");
        website = CursorHelper.getString(c, "WEB", "");
        contactUrl = CursorHelper.getString(c, "KONTAKT_URL", null);
        profile = CursorHelper.getString(c, "PROFIL", null);
        info = CursorHelper.getString(c, "INFO", "");
        logo = CursorHelper.getString(c, "LOGO", "");
        splashImage = CursorHelper.getString(c, "SPLASH_ID", null);
        imageIds = CursorHelper.getString(c, "BILDER", "");
        imageUrls = CursorHelper.getString(c, "BILD_URLS", "");
        socialLinks = CursorHelper.getString(c, "SOCIAL", "");
        segments = CursorHelper.getInt(c, "SEGMENTE", 0);
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        latitude = CursorHelper.getDouble(c, "LATITUDE", 0);
        longitude = CursorHelper.getDouble(c, "LONGITUDE", 0);
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // Null makes getRemoteSubtitle build the stand list on its next call; the city serves as
        // the remote info.
        remoteSubtitle = null;
        remoteInfo = city;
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

    public String getDisplayName() {
        return name;
    }

    @Override
    public String getSortKey() {
        return name;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /** Name, address, phone, e-mail and web site, one per line, for sharing. */
    public String getDisplayText() {
        StringBuilder sb = new StringBuilder(name);
        // Only non-empty parts get a line: with no phone or e-mail, for example, the text is the
        // name, address and web site on three lines.
        for (String line : new String[]{getAddress(), phone, email, website}) {
            if (!TextUtils.isEmpty(line)) {
                sb.append('\n').append(line);
            }
        }
        return sb.toString();
    }

    /** The profile text (HTML). */
    @Override
    public String getDescription() {
        return info;
    }

    public String getItemId() {
        return id;
    }

    public String getExhibitorId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    // ---- parent and linked exhibitors

    public String getParentId() {
        return parentId;
    }

    /**
     * A null, empty or "-1" parent id means no parent.
     */
    public boolean hasParent() {
        return !TextUtils.isEmpty(parentId) && !"-1".equals(parentId);
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getLinkedExhibitorId() {
        return linkedId;
    }

    public String getCrossReferenceId() {
        return linkedId;
    }

    /** The exhibitor this one links to, or null. */
    public Firm getLinkedFirm() {
        if (TextUtils.isEmpty(linkedId)) {
            return null;
        }
        // Runs a new FIRMEN query by id on every call; nothing is cached.
        return (Firm) new EntityFetcher().loadItem(ContentKind.LIST, linkedId);
    }

    public boolean isMainExhibitor() {
        return hasFlag(FLAG_MAIN_EXHIBITOR);
    }

    public boolean isCoExhibitor() {
        return hasFlag(FLAG_CO_EXHIBITOR);
    }

    public boolean isCrossReference() {
        return hasFlag(FLAG_CROSS_REFERENCE);
    }

    /**
     * Cross references are left out of exports.
     */
    public boolean isExportable() {
        return !isCrossReference();
    }

    // ---- contact

    /** Street, postal code and city. */
    public String getAddress() {
        // The trim drops the space when zip or city is empty. Example: street "S", zip "Z" and
        // city "" give "S, Z"; street "" and city "C" with no zip give "C".
        String place = (zip + " " + city).trim();
        if (TextUtils.isEmpty(street)) {
            return place;
        }
        return TextUtils.isEmpty(place) ? street : street + ", " + place;
    }

    public String getCityName() {
        return city;
    }

    public String getCountry() {
        return country;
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
        return mobile;
    }

    public String getWebsite() {
        return website;
    }

    public String getContactUrl() {
        // An empty KONTAKT_URL is returned as null, the same as a missing one.
        return TextUtils.isEmpty(contactUrl) ? null : contactUrl;
    }

    public String getProfile() {
        return profile;
    }

    // ---- pictures

    public String getLogo() {
        return logo;
    }

    public String getLogoName() {
        return logo;
    }

    public String getLogoFileName() {
        return logo;
    }

    /** Where the logo is downloaded from, or null. */
    public String getLogoUrl() {
        String base = EyeGuideCFApp.getInstance().getExhibitorLogoUrl();
        // Base and logo name are joined with no separator added, so the base must end where the
        // file name begins.
        return TextUtils.isEmpty(base) || TextUtils.isEmpty(logo) ? null : base + logo;
    }

    /** The logo of the parent exhibitor, shown when this one has none. */
    public String getFallbackLogo() {
        if (!hasParent()) {
            return null;
        }
        // Loads the parent by id on each call. The result is null when there is no parent or no
        // row for it; otherwise it is the parent's logo, which may itself be empty.
        Firm parent = (Firm) new EntityFetcher().loadItem(ContentKind.LIST, parentId);
        return parent == null ? null : parent.getLogo();
    }

    public String getSplashImage() {
        return splashImage;
    }

    public String getImageIds() {
        return imageIds;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    /** The exhibitor's pages in social networks and its blog. */
    public List<SocialLink> getLinks() {
        List<SocialLink> links = new ArrayList<SocialLink>();
        if (!TextUtils.isEmpty(socialLinks)) {
            // Splits on "|" and skips blank pieces; a piece with spaces around a URL is passed on
            // untrimmed. Example: "a||b" yields two links.
            for (String url : socialLinks.split("\\|")) {
                if (!url.trim().isEmpty()) {
                    links.add(new SocialLink(url));
                }
            }
        }
        return links;
    }

    /** Bit n-1 set: the exhibitor belongs to segment n. */
    public Integer getSegments() {
        // Example: 5 (binary 101) means segments 1 and 3.
        return segments;
    }

    // ---- stands

    @Override
    public String getKeyValue() {
        return id;
    }

    @Override
    public List<Stand> getStands() {
        // The first call fetches the stands through BaseItem and keeps the list; later calls
        // return that same list without a query.
        if (stands == null) {
            stands = super.getStands();
        }
        return stands;
    }

    private Stand mainStand() {
        List<Stand> list = getStands();
        // The first stand is the main one; with no stands, getHall, getStand and getStandLabel
        // return "" but getStandKey returns null.
        return list.isEmpty() ? null : list.get(0);
    }

    public String getHall() {
        Stand s = mainStand();
        return s == null ? "" : s.getHall();
    }

    public String getHallName() {
        return getHall();
    }

    public String getStand() {
        Stand s = mainStand();
        return s == null ? "" : s.getName();
    }

    /** The id of the main stand. */
    public String getStandKey() {
        Stand s = mainStand();
        return s == null ? null : s.getId();
    }

    /** The name of the main stand, without its hall (callers add getHallName()). */
    public String getStandLabel() {
        Stand s = mainStand();
        return s == null ? "" : s.getName();
    }

    /** The names of the stands that no hall map shows (their rows tell that there is no map view). */
    public List<String> getStandLinks() {
        List<String> ids = new ArrayList<String>();
        for (Stand s : getStands()) {
            // A stand counts as unmapped when FeatureFlags, looked up by the stand id, gives an
            // entry with an empty id; the stand's title, not its id, is collected.
            if (TextUtils.isEmpty(FeatureFlags.INSTANCE.findById(s.getId()).getId())) {
                ids.add(s.getTitle());
            }
        }
        return ids;
    }

    /** The stands as "hall-stand", joined by ", ". */
    @Override
    public String getRemoteSubtitle() {
        // Built once and cached in remoteSubtitle. Example: stands titled "A-1" and "B-2" give
        // "A-1, B-2", and no stands give "".
        if (remoteSubtitle == null) {
            StringBuilder sb = new StringBuilder();
            for (Stand s : getStands()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(s.getTitle());
            }
            remoteSubtitle = sb.toString();
        }
        return remoteSubtitle;
    }

    // ---- position; after a conversion relative to the user it holds distance and bearing

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Setting either coordinate alone is enough to switch the fields to distance and bearing.
        relative = true;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        relative = true;
    }

    public boolean hasRoute() {
        return relative;
    }

    public double getRouteDistance() {
        // This is a distance only once hasRoute is true; before that it is the latitude.
        return latitude;
    }

    public double getRouteBearing() {
        return longitude;
    }

    @Override
    public Class getEntityClass() {
        return Firm.class;
    }
}
