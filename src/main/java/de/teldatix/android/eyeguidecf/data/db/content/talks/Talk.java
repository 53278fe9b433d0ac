/*
 * Holds one row of the talk columns, shared by VORTRAEGE and UNTERSUCHUNGEN. load fills it from a
 * cursor, and the copy constructor duplicates it field by field. It derives a long title, sponsor
 * arrays split on "|", search text that is built lazily and cached, a sort key of start timestamp
 * plus S_ORDER, flag checks through hasFlag, and a static colour lookup over a list of talks. load
 * resets the search cache so the cache always reflects the last row read.
 */
package de.teldatix.android.eyeguidecf.data.db.content.talks;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.util.DateUtils;

/**
 * A talk or session, a row of VORTRAEGE, or an examination, a row of UNTERSUCHUNGEN in the same
 * columns. Its stands come from VORTRAEGE_STAENDE_REL.
 */
public class Talk extends BaseItem implements Titled, Flaggable {
    /**
     * Each constant is a separate power-of-two bit of the FLAGS column, so one row can carry
     * several of them at once, such as 1 | 4 = 5.
     */
    public static final int FLAG_CANCELLED = 1;
    public static final int FLAG_ROOM_CHANGED = 64;
    public static final int FLAG_TIME_CHANGED = 4;

    /**
     * load passes "" as the fallback for the fields initialised to "" here. The fields without an
     * initialiser get null as their fallback, so callers must check them for null.
     */
    protected String title = "";
    protected String category = "";
    /**
     * Caches the text that getSearchText builds; a null or empty value means the text is rebuilt
     * on the next call.
     */
    protected String searchText;
    protected Date startDate;
    protected Date endDate;
    private String subtitle;
    private String number = "";
    private String parentId;
    private String room = "";
    private String locationName = "";
    private String locationId;
    private String address;
    private String geoLocation;
    private String shortText = "";
    private String longText = "";
    private int maxParticipants;
    private String sponsorNames = "";
    private String sponsorLogos = "";
    private String splashImageId;
    private String companyId;
    private String color;
    private String sortOrder = "";

    public Talk() {
        // Sets the inherited id to "" so that a new, unloaded talk never has a null id.
        id = "";
    }

    public Talk(Talk other) {
        // The Date references are copied, not cloned, so the copy and the original share the same
        // Date objects.
        super(other);
        title = other.title;
        category = other.category;
        searchText = other.searchText;
        startDate = other.startDate;
        endDate = other.endDate;
        subtitle = other.subtitle;
        number = other.number;
        parentId = other.parentId;
        room = other.room;
        locationName = other.locationName;
        locationId = other.locationId;
        address = other.address;
        geoLocation = other.geoLocation;
        shortText = other.shortText;
        longText = other.longText;
        maxParticipants = other.maxParticipants;
        sponsorNames = other.sponsorNames;
        sponsorLogos = other.sponsorLogos;
        splashImageId = other.splashImageId;
        companyId = other.companyId;
        color = other.color;
        sortOrder = other.sortOrder;
    }

    /** Reads the columns of VORTRAEGE that the cursor holds. */
    public Talk load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        title = CursorHelper.getString(c, "TITEL", "");
        subtitle = CursorHelper.getString(c, "UNTERTITEL", null);
        category = CursorHelper.getString(c, "KATEGORIE", "");
        number = CursorHelper.getString(c, "NUMMER", "");
        parentId = CursorHelper.getString(c, "PARENT_ID", null);
        startDate = CursorHelper.parseDate(CursorHelper.getString(c, "BEGINN", null));
        endDate = CursorHelper.parseDate(CursorHelper.getString(c, "ENDE", null));
        room = CursorHelper.getString(c, "RAUM", "");
        locationName = CursorHelper.getString(c, "ORT", "");
        locationId = CursorHelper.getString(c, "ORT_ID", null);
        address = CursorHelper.getString(c, "ADRESSE", null);
        geoLocation = CursorHelper.getString(c, "GEO", null);
        shortText = CursorHelper.getString(c, "KURZTEXT", "");
        longText = CursorHelper.getString(c, "LANGTEXT", "");
        maxParticipants = CursorHelper.getInt(c, "MAX_TEILNEHMER", 0);
        sponsorNames = CursorHelper.getString(c, "SPONSOREN", "");
        sponsorLogos = CursorHelper.getString(c, "SPONSOR_LOGOS", "");
        splashImageId = CursorHelper.getString(c, "SPLASH_ID", null);
        companyId = CursorHelper.getString(c, "FIRMA_ID", null);
        color = CursorHelper.getString(c, "FARBE", null);
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // Clears the cache so that the next getSearchText reflects the columns just read rather
        // than a previous row.
        searchText = null;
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

    public String getLongTitle() {
        // Example: the title "Keynote" with the subtitle "Opening" gives "Keynote - Opening"; a
        // null or empty subtitle gives the title alone.
        return TextUtils.isEmpty(subtitle) ? title : title + " - " + subtitle;
    }

    public String getShortText() {
        return shortText;
    }

    public String getLongText() {
        return longText;
    }

    @Override
    public String getDescription() {
        return longText;
    }

    public String getShortDescription() {
        return shortText;
    }

    public String getCategoryName() {
        return category;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getKeyValue() {
        return id;
    }

    @Override
    public String getRelationTable() {
        return "VORTRAEGE_STAENDE_REL";
    }

    @Override
    public String getKeyColumn() {
        return "VORTRAG_ID";
    }

    /** True for a session that belongs to a parent talk. */
    public boolean hasParentSession() {
        return !TextUtils.isEmpty(parentId);
    }

    // ---- time

    public Date getStart() {
        return startDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEnd() {
        return endDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setStart(Date start) {
        startDate = start;
    }

    public void setEnd(Date end) {
        endDate = end;
    }

    public String getStartTime() {
        return startDate == null ? "" : DateUtils.formatTime(startDate);
    }

    public String getEndTime() {
        return endDate == null ? "" : DateUtils.formatTime(endDate);
    }

    // ---- place

    public String getRoom() {
        return room;
    }

    /** The stand of the talk. */
    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getAddress() {
        return address;
    }

    /** "latitude,longitude", or null. */
    public String getGeoLocation() {
        return geoLocation;
    }

    // ---- more

    public int getMaxParticipants() {
        return maxParticipants;
    }

    public String[] getSponsorNames() {
        // The pipe is escaped because split takes a regex. For example, "a|b" gives ["a","b"]. An
        // empty or null value gives an empty array instead of [""].
        return TextUtils.isEmpty(sponsorNames) ? new String[0] : sponsorNames.split("\\|");
    }

    public String[] getSponsorLogos() {
        return TextUtils.isEmpty(sponsorLogos) ? new String[0] : sponsorLogos.split("\\|");
    }

    public String getSplashImageId() {
        return splashImageId;
    }

    /** The exhibitor hosting the talk, or null. */
    public String getCompanyId() {
        return companyId;
    }

    /** FARBE, as "#RRGGBB", or null. */
    public String getColor() {
        return color;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isCancelled() {
        return hasFlag(FLAG_CANCELLED);
    }

    public boolean isCanceled() {
        return isCancelled();
    }

    public boolean isRoomChanged() {
        return hasFlag(FLAG_ROOM_CHANGED);
    }

    public boolean isTimeChanged() {
        return hasFlag(FLAG_TIME_CHANGED);
    }

    @Override
    public String getSearchText() {
        if (TextUtils.isEmpty(searchText)) {
            // The text joins the long title, the category and the short text through
            // appendSearchTerm. An empty result is not cached, so it is rebuilt on each call.
            searchText = appendSearchTerm(appendSearchTerm(getLongTitle(), category), shortText);
        }
        return searchText;
    }

    /** Start time first, then the talk's order. */
    @Override
    public String getSortKey() {
        // Talks with the same start share the same timestamp prefix, so their S_ORDER decides
        // their order. A talk without a start keeps only its S_ORDER.
        String time = startDate == null ? "" : DateUtils.formatCompactTimestamp(startDate);
        return time + sortOrder;
    }

    @Override
    public Item copy() {
        return new Talk(this);
    }

    @Override
    public Class getEntityClass() {
        return Talk.class;
    }

    /** A talk that can remind (flag 8) becomes a favourite with its reminder: state 8, complete. */
    @Override
    protected int newFavouriteState() {
        // Returns 8 when bit 8 of the flags is set and 4 otherwise; for example, flags 9 give 8
        // and flags 1 give 4.
        return hasFlag(8) ? 8 : 4;
    }

    /** The colour of the first talk that has one, or -1. */
    public static int colorOf(List<Talk> talks) {
        return colorOf(talks, false);
    }

    /**
     * The colour of the first talk that has one, or -1. With sameForAll, -1 also when the talks
     * do not all have that colour.
     */
    public static int colorOf(List<Talk> talks, boolean sameForAll) {
        // Without sameForAll, empty colours are skipped and the first non-empty one wins. With
        // sameForAll, a talk with no colour, or a colour that differs when compared ignoring case,
        // returns -1 at once. Example: "#FF0000" and "#ff0000" give red, while "#FF0000" and null
        // give -1 only with sameForAll. An empty list gives -1.
        String found = null;
        for (Talk t : talks) {
            if (!TextUtils.isEmpty(t.color)) {
                if (found == null) {
                    found = t.color;
                } else if (sameForAll && !found.equalsIgnoreCase(t.color)) {
                    return -1;
                }
            } else if (sameForAll) {
                return -1;
            }
        }
        if (found == null) {
            return -1;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse; that case
            // also yields -1.
            return Color.parseColor(found);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
