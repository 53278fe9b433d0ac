package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A map: a row of KARTEN. The overview map has PARENT_ID "-1"; a hall map is opened from the
 * element(s) PARENT_ELEMENT_ID of its parent map. Positions on the map convert to geographic ones
 * through the origin (or reference) point, the orientation and the rotation.
 */
public class Karte extends BaseEntity {
    public static final int FLAG_HALL = 1;
    public static final int FLAG_SORTED = 2;
    public static final int FLAG_ROTATABLE = 4;
    public static final int FLAG_CALIBRATED = 8;

    private String parentId = "-1";
    private String elementId;
    private String name = "";
    private String title = "";
    private String sortName = "";
    private String url = "";
    private float width;
    private float height;
    private int level;
    private int flags;
    private float orientation;
    private float rotation;
    private Float northOffset;
    private Double originLatitude;
    private Double originLongitude;
    private Double referenceLatitude;
    private Double referenceLongitude;
    private double minLatitude;
    private double maxLatitude;
    private double minLongitude;
    private double maxLongitude;

    public Karte loadFromCursor(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        parentId = CursorHelper.getString(c, "PARENT_ID", "-1");
        elementId = CursorHelper.getString(c, "PARENT_ELEMENT_ID", null);
        name = CursorHelper.getString(c, "NAME", "");
        title = CursorHelper.getString(c, "TITEL", "");
        sortName = CursorHelper.getString(c, "SORT_NAME", "");
        url = CursorHelper.getString(c, "URL", "");
        width = CursorHelper.getFloat(c, "BREITE", 0f);
        height = CursorHelper.getFloat(c, "HOEHE", 0f);
        level = CursorHelper.getInt(c, "EBENE", 0);
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        orientation = CursorHelper.getFloat(c, "ORIENTIERUNG", 0f);
        rotation = CursorHelper.getFloat(c, "ROTATION", 0f);
        northOffset = CursorHelper.getFloat(c, "NORD_OFFSET", Float.valueOf(0f));
        originLatitude = CursorHelper.getDouble(c, "ORIGIN_LAT", 0);
        originLongitude = CursorHelper.getDouble(c, "ORIGIN_LON", 0);
        referenceLatitude = CursorHelper.getDouble(c, "REF_LAT", originLatitude);
        referenceLongitude = CursorHelper.getDouble(c, "REF_LON", originLongitude);
        minLatitude = CursorHelper.getDouble(c, "MIN_LAT", 0);
        maxLatitude = CursorHelper.getDouble(c, "MAX_LAT", 0);
        minLongitude = CursorHelper.getDouble(c, "MIN_LON", 0);
        maxLongitude = CursorHelper.getDouble(c, "MAX_LON", 0);
        return this;
    }

    @Override
    public String getTitle() {
        return TextUtils.isEmpty(title) ? name : title;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The title of the map in the app's default language: its name. */
    public String getDefaultTitle() {
        return name;
    }

    public String getSortName() {
        return sortName;
    }

    public String getParentId() {
        return parentId;
    }

    /** The element(s) of the parent map that open this map, separated by '|'. */
    public String getElementId() {
        return elementId;
    }

    /** The picture of the map. */
    public String getUrl() {
        return url;
    }

    /** The size of the map picture, in pixels. */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getLevel() {
        return level;
    }

    public boolean isRoot() {
        return TextUtils.isEmpty(parentId) || "-1".equals(parentId);
    }

    public boolean isHall() {
        return (flags & FLAG_HALL) != 0;
    }

    public boolean isSorted() {
        return (flags & FLAG_SORTED) != 0;
    }

    public boolean isRotatable() {
        return (flags & FLAG_ROTATABLE) != 0;
    }

    public boolean isCalibrated() {
        return (flags & FLAG_CALIBRATED) != 0;
    }

    /** Degrees between the map's y axis and north. */
    public float getOrientation() {
        return orientation;
    }

    public float getMapOrientation() {
        return orientation;
    }

    public float getRotation() {
        return rotation;
    }

    public Float getNorthOffset() {
        return northOffset;
    }

    /** The latitude of the origin, as the route code reads it (CoordinateConverter.toGeo). */
    public float getOriginX() {
        return originLatitude.floatValue();
    }

    /** The longitude of the origin. */
    public float getOriginY() {
        return originLongitude.floatValue();
    }

    public Double getOriginLatitude() {
        return originLatitude;
    }

    public Double getOriginLongitude() {
        return originLongitude;
    }

    public Double getReferenceLatitude() {
        return referenceLatitude;
    }

    public Double getReferenceLongitude() {
        return referenceLongitude;
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public double getMinLongitude() {
        return minLongitude;
    }

    public double getMaxLongitude() {
        return maxLongitude;
    }
}
