package maps.engine.core.geo.model.node;

import android.location.Location;

/**
 * A node of a map's walking graph: its id, the map it lies on, its position (x, y) and its type.
 * Once placed on the globe, x and y hold its latitude and longitude.
 */
public abstract class GraphNode {

    protected String id;
    protected String mapId;
    protected double x;
    protected double y;
    protected int type;

    protected GraphNode() {
    }

    protected GraphNode(String id, double x, double y, int type, String mapId) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.type = type;
        this.mapId = mapId;
    }

    public String getId() {
        return id;
    }

    public String getMapId() {
        return mapId;
    }

    public int getType() {
        return type;
    }

    /** The node's position as a location (x latitude, y longitude). */
    public Location getLocation() {
        Location location = new Location("GraphNode");
        location.setLatitude(x);
        location.setLongitude(y);
        return location;
    }

    /** The id under which the graph knows this node. */
    public abstract String getNodeId();

    /** The key that tells this node apart from the others of its graph. */
    public abstract String getNodeKey();

    /** Whether the user may move this node on the map. */
    public abstract boolean isDraggable();

    public abstract String getTitle();
}
