package de.teldatix.android.eyeguidecf.data.db.model.poi;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A kind of point of interest of the hall map (toilets, food, ...): a row of MARKIERUNGEN. Its
 * type id is the TYPE of the map elements it marks.
 */
public class MapMarker extends BaseEntity {
    public static final int FLAG_PINNED = 1;

    private String label = "";
    private int typeId;
    private String iconPath = "";
    private int flags;
    private int count;

    public MapMarker load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        typeId = CursorHelper.getInt(c, "TYPE", -1);
        label = CursorHelper.getString(c, "LABEL", "");
        iconPath = CursorHelper.getString(c, "ICON", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        return this;
    }

    @Override
    public String getTitle() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getType() {
        return typeId;
    }

    public String getIconPath() {
        return iconPath;
    }

    /** Pinned markers are always drawn on the map. */
    public boolean isPinned() {
        return (flags & FLAG_PINNED) != 0;
    }

    /** The number of map elements of this kind. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
