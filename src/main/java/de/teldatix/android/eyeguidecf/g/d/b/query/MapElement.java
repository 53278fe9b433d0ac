/*
 * Holds one KARTENELEMENTE row and turns its outline into a PolygonArea. loadFrom fills the fields
 * from a cursor and always leaves polygonCoords as interleaved x,y pairs. It takes them from the
 * pipe-separated XCOORDS/YCOORDS columns when both are present, and otherwise from a closed
 * rectangle built from X, Y, W and H. toPlainPolygon uses those coordinates unchanged, while
 * toProjectedPolygon converts them from this element's map into another calibrated map. Both store
 * their result in the polygon field, which getPolygon then returns. Static helpers classify TYPE
 * codes.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import app.geo.PolygonArea;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.util.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class MapElement extends BaseEntity {

    /**
     * Field defaults hold until loadFrom runs; a fresh element has an empty polygonCoords, so the
     * polygon builders need loadFrom first.
     */
    String backgroundColor = "";
    String foregroundColor = "";
    String mapId = "";
    int type = -1;
    float width = 0;
    float height = 0;
    float posX = 0;
    float posY = 0;
    float[] polygonCoords = new float[0]; // Format: x0,y0..xN,yN
    /**
     * Last polygon built by toPlainPolygon or toProjectedPolygon; it stays null until one of them
     * succeeds.
     */
    PolygonArea polygon = null;

    /**
     * Loads this element's own map by mapId and converts every x,y pair through
     * CoordinateConverter into floor's coordinates. If either map is uncalibrated it returns null
     * and leaves the polygon field unchanged.
     */
    public PolygonArea toProjectedPolygon(Karte floor) {
        List<PointF> coordinates = new ArrayList<>();
        float[] areaCoords = getPolygonCoords();
        Karte karte =
                (Karte) new KartenQuery().loadById(ContentKind.LIST, mapId);

        // Both maps must be calibrated, since the conversion needs a reference frame on each side.
        if (karte.isCalibrated() && floor.isCalibrated()) {
            coordinates.add(CoordinateConverter.convert(areaCoords[0], areaCoords[1], karte, floor));
            // Steps by 2 over the interleaved array, pairing index i with i + 1; the first pair is
            // added before the loop.
            for (int i = 2; i < areaCoords.length; i += 2) {
                coordinates.add(CoordinateConverter.convert(areaCoords[i], areaCoords[i + 1], karte, floor));
            }

            polygon = new PolygonArea(getId(), coordinates.toArray(new PointF[coordinates.size()]));
            // Projected polygons are not tappable, unlike those from toPlainPolygon, which leaves
            // that setting alone.
            polygon.setTappable(false);
            // The label carries the numeric TYPE, e.g. type 97 gives label "97".
            polygon.setLabel(Integer.toString(type));

            return polygon;
        } else {
            return null;
        }
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    /**
     * Builds the polygon in the element's own map coordinates, one PointF per x,y pair. It needs
     * at least one pair, which loadFrom always provides.
     */
    public PolygonArea toPlainPolygon() {
        List<PointF> coordinates = new ArrayList<>();
        float[] areaCoords = getPolygonCoords();

        coordinates.add(new PointF(areaCoords[0], areaCoords[1]));
        for (int i = 2; i < areaCoords.length; i += 2) {
            coordinates.add(new PointF(areaCoords[i], areaCoords[i + 1]));
        }

        polygon = new PolygonArea(getId(), coordinates.toArray(new PointF[coordinates.size()]));
        polygon.setLabel(Integer.toString(type));

        return polygon;
    }

    public PolygonArea getPolygon() {
        return polygon;
    }

    public float getHeight() {
        return height;
    }

    public String getMapId() {
        return mapId;
    }

    public float[] getPolygonCoords() {
        return polygonCoords;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public boolean hasCustomType() {
        return isCustomType(getType());
    }

    /**
     * Splits on "|" and parses each piece, so "1.5|2|3" gives {1.5, 2, 3}. Empty or null text
     * gives null, and a non-numeric piece makes Float.valueOf throw NumberFormatException.
     */
    private float[] parseFloatList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            String[] valueStrings = text.split("\\|");
            float[] values;
            if ((valueStrings != null) && (valueStrings.length > 0)) {
                values = new float[valueStrings.length];
                for (int i = 0; i < valueStrings.length; i++) {
                    values[i] = Float.valueOf(valueStrings[i]);
                }
                return values;
            } else {
                return null;
            }
        }
    }

    public MapElement loadFrom(Cursor cursor) {
        id = CursorHelper.getString(cursor, "ID", "");
        backgroundColor = CursorHelper.getString(cursor, "BGCOLOR", "");
        foregroundColor = CursorHelper.getString(cursor, "FGCOLOR", "");
        mapId = CursorHelper.getString(cursor, "KARTEN_ID", "");
        type = CursorHelper.getInt(cursor, "TYPE", -1);
        width = CursorHelper.getFloat(cursor, "W", 0f);
        // A zero or missing W becomes 1, so the fallback rectangle below never collapses to zero
        // width.
        if (width == 0.0f) {
            width = 1;
        }
        height = CursorHelper.getFloat(cursor, "H", 0f);
        if (height == 0.0f) {
            height = 1;
        }
        posX = CursorHelper.getFloat(cursor, "X", 0f);
        posY = CursorHelper.getFloat(cursor, "Y", 0f);

        float[] xCoords = parseFloatList(CursorHelper.getString(cursor, "XCOORDS", ""));
        float[] yCoords = parseFloatList(CursorHelper.getString(cursor, "YCOORDS", ""));

        // The point count comes from XCOORDS. Extra YCOORDS values are ignored, and a shorter
        // YCOORDS list throws ArrayIndexOutOfBoundsException.
        if ((xCoords != null) && (yCoords != null)) {
            polygonCoords = new float[2 * xCoords.length];
            for (int i = 0, j = 0; i < polygonCoords.length; i += 2, j++) {
                polygonCoords[i] = xCoords[j];
                polygonCoords[i + 1] = yCoords[j];
            }
        } else {
            // gemaess der Dokumentation muss die letzte Punkt wieder die
            // erste Punkt nochmal haben, damit die gezeichnete lineare Kette
            // "geschlossen" ist

            polygonCoords = new float[10];
            // Example: X=10, Y=20, W=5, H=3 gives (10,20), (15,20), (15,23), (10,23), (10,20).
            polygonCoords[0] = posX;
            polygonCoords[1] = posY;
            polygonCoords[2] = posX + width;
            polygonCoords[3] = posY;
            polygonCoords[4] = posX + width;
            polygonCoords[5] = posY + height;
            polygonCoords[6] = posX;
            polygonCoords[7] = posY + height;
            polygonCoords[8] = posX;
            polygonCoords[9] = posY;
        }
        return this;
    }

    /** TYPE of the toilets among the points of interest (1 to 7, or 17 to 23 with bit 0x10). */
    public static final int TOILET_TYPE = 1;

    /**
     * Clearing bit 0x10 maps 17 (0x11) to 1, so both 1 and 17 count as toilets.
     */
    public static boolean isToiletType(int elementType) {
        return (elementType & ~0x10) == TOILET_TYPE;
    }

    /**
     * TYPE codes from 10000 upward count as custom; hasCustomType applies this to the element's
     * own type.
     */
    public static boolean isCustomType(int elementType) {
        return elementType >= 10000;
    }

    public final static class ElementTypes {

        /**
         * Selectable codes are 98, 99 (point), 97 (area), 95 and 94 (line, which also count as
         * area).
         */
        public static boolean isSelectableType(int elementType) {
            return (elementType == 98)
                    || isPointType(elementType)
                    || isAreaType(elementType);
        }

        public static boolean isAreaType(int elementType) {
            return (elementType == 97) || isLineType(elementType);
        }

        public static boolean isLineType(int elementType) {
            return (elementType == 95) || (elementType == 94);
        }

        public static boolean isPointType(int elementType) {
            return (elementType == 99);
        }
    }

    @Override
    public String getTitle() {
        // Map elements carry no title, so the empty string is returned.
        return "";
    }

}
