/*
 * Wraps a MapNode as one step of a route found by DijkstraPathBuilder, with the cost still to go
 * and the turn angle at that step. Id and display text come from the node. The type checks ask
 * MapElement.ElementTypes about the node's type.
 */
package de.teldatix.android.eyeguidecf.g.d.b.route;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;

public final class PathStep
        implements Item
{
    final MapNode node;
    /**
     * buildPath sets this to the path's total distance minus the distance reached at this node, so
     * the last step has 0. pruneCollinear drops a middle step when this falls by less than 1 to
     * the next step.
     */
    double cost;
    // turn angle at this step
    float heading;
    String label;

    protected PathStep(MapNode node, double cost, float heading) {
        this.node = node;
        this.cost = cost;
        this.heading = heading;
    }

    protected PathStep(MapNode node) {
        this(node, 0.0, 0.0f);
    }

    public void setCost(double cost)
    {
        this.cost = cost;
    }

    public String getLabel() {
        return label;
    }

    public double getCost() {
        return cost;
    }

    public MapNode getNode() {
        return node;
    }

    @Override
    public boolean isEndpoint() {
        return false;
    }

    public boolean isDoor() {
        return MapElement.ElementTypes.isPointType(node.getType());
    }

    public boolean isElevator() {
        return MapElement.ElementTypes.isSelectableType(node.getType());
    }

    public boolean isStairs() {
        return MapElement.ElementTypes.isAreaType(node.getType());
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }


    /**
     * Returns a new step around node.copy() with the same cost and heading; the label is not
     * carried over.
     */
    public Item copy()
    {
        return new PathStep( (MapNode)node.copy(), cost, heading );
    }

    @Override
    public String getId() {
        return node.getId();
    }

    @Override
    public String getTitle() {
        return node.getTitle();
    }

    @Override
    public String getSubtitle() {
        return node.getSubtitle();
    }

    @Override
    public String getSubline() {
        return node.getSubline();
    }
}
