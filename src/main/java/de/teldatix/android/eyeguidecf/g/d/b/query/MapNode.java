/*
 * Graph node loaded from a KNOTEN row that also serves as a list Item. It keeps two coordinate
 * sets. posX/posY and the optional originX/originY come from the database, while the inherited x/y
 * are set later via setPosition. loadBase reads the columns every node query selects, and
 * loadWithName also reads KARTENELEMENT_ID and NAME, which only the detail column set provides.
 * getOriginOrPosX/Y prefer the origin value and fall back to the position.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import maps.engine.core.geo.model.node.GraphNode;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

public class MapNode extends GraphNode implements Item {

    String elementId;
    String name;
    /**
     * Float rather than float so that a position not yet loaded can stay null; the origin fields
     * use null for a missing ORIGIN_X/ORIGIN_Y.
     */
    Float posX;
    Float posY;
    Float originX;
    Float originY;

    public MapNode() {
        // Yields id "", origin (0,0), type -1, empty map and element ids, and null posX/posY until
        // loadBase or setPos runs.
        this("", 0f, 0f, -1, "", "");
    }

    /**
     * Copies every own and inherited field; backs copy().
     */
    protected MapNode(MapNode node) {
        super();
        id = node.id;
        mapId = node.mapId;

        x = node.x;
        y = node.y;

        elementId = node.elementId;
        name = node.name;
        posX = node.posX;
        posY = node.posY;
        originX = node.originX;
        originY = node.originY;
        type = node.type;
    }

    public MapNode(String nodeId, Float col, Float row, int type,
                   String mapId, String elementId) {
        // The graph coordinates start at 0; col and row become the origin, not the position.
        super(nodeId, 0.0, 0.0, type, mapId);

        this.elementId = elementId;
        name = "";
        posX = null;
        posY = null;
        originX = col;
        originY = row;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    public MapNode loadBase(Cursor cursor) {
        id = CursorHelper.getString(cursor, "ID", "");
        // The inherited mapId is taken from ORIGIN_MAP_ID. Type defaults to 0 here but to -1 in
        // the default constructor.
        mapId = CursorHelper.getString(cursor, "ORIGIN_MAP_ID", "");
        type = CursorHelper.getInt(cursor, "TYPE", 0);

        posX = CursorHelper.getFloat(cursor, "X", 0f);
        posY = CursorHelper.getFloat(cursor, "Y", 0f);
        // The explicit null default keeps the origin null when the column is absent, which makes
        // getOriginOrPosX/Y fall back to X/Y.
        originX = CursorHelper.getFloat(cursor, "ORIGIN_X", (Float) null);
        originY = CursorHelper.getFloat(cursor, "ORIGIN_Y", (Float) null);
        return this;
    }

    public Item copy() {
        return new MapNode(this);
    }

    public String getElementId() {
        return elementId;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public Float getPosX() {
        return posX;
    }

    @Override
    public String getNodeId() {
        return getId();
    }

    @Override
    public String getNodeKey() {
        return id;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    /** The id of the node's map (Karte). */
    public String getKarteId() {
        return getMapId();
    }

    /**
     * Returns the same map id as getKarteId.
     */
    public String getStationId() {
        return getMapId();
    }

    /** TYPE, 94 to 99. */
    public int getTypeCode() {
        return getType();
    }

    /**
     * Returns the same TYPE value as getTypeCode.
     */
    public int getCategory() {
        return getType();
    }

    /** The geographic position set by setPosition. */
    public double getPreciseX() {
        return x;
    }

    public double getPreciseY() {
        return y;
    }

    public Float getPosY() {
        return posY;
    }

    /**
     * Example: originX null and posX 12 gives 12; originX 3 gives 3 regardless of posX.
     */
    public Float getOriginOrPosX() {
        if (originX == null) {
            return posX;
        } else {
            return originX;
        }
    }

    public Float getOriginOrPosY() {
        if (originY == null) {
            return posY;
        } else {
            return originY;
        }
    }

    public void setPos(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Needs a cursor with the detail columns; elementId and name otherwise keep the constructor's
     * "".
     */
    public MapNode loadWithName(Cursor cursor) {
        loadBase(cursor);
        this.elementId = CursorHelper.getString(cursor, "KARTENELEMENT_ID", "");
        this.name = CursorHelper.getString(cursor, "NAME", "");
        return this;
    }
}
