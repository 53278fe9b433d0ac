/*
 * Holds one KANTEN row: the ids of its two nodes and the edge weight. load fills an edge from a
 * cursor and returns it for chaining. The four-argument constructor builds an edge without a
 * cursor.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * An edge of the path graph between two nodes (KNOTEN), walkable both ways: a row of KANTEN.
 */
public class PathEdge extends BaseEntity {
    private String fromId;
    private String toId;
    private float weight;

    public PathEdge() {
    }

    public PathEdge(String id, String fromId, String toId, double weight) {
        this.id = id;
        this.fromId = fromId;
        this.toId = toId;
        // The weight is kept as a float, so a double passed in loses precision.
        this.weight = (float) weight;
    }

    public PathEdge load(Cursor c) {
        // Missing values fall back to empty ids and a weight of 0.
        id = CursorHelper.getString(c, "ID", "");
        fromId = CursorHelper.getString(c, "VON_ID", "");
        toId = CursorHelper.getString(c, "NACH_ID", "");
        weight = CursorHelper.getFloat(c, "GEWICHT", 0f);
        return this;
    }

    @Override
    public String getTitle() {
        // Example: an edge from N1 to N2 has the title "N1 - N2".
        return fromId + " - " + toId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * The weight can be changed after loading; the node ids cannot be changed through this class.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }
}
