package de.teldatix.android.eyeguidecf.g.d.b.route;

import java.util.ArrayList;
import java.util.HashMap;

import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryExecutor;
import de.teldatix.android.eyeguidecf.g.d.b.query.AllEdgesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;
import de.teldatix.android.eyeguidecf.g.d.b.query.KarteRequest;
import de.teldatix.android.eyeguidecf.g.d.b.query.KartenQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesByElementQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.PathEdge;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandsByIdsQuery;
import de.teldatix.android.eyeguidecf.util.CoordinateConverter;

public final class DijkstraPathBuilder
        implements ItemFactory
{
    // End points
    private final Stand start;
    private final Stand end;

    /**
     * path between two stands
     * @param start = starting point
     * @param end   = destination
     */
    public DijkstraPathBuilder(Stand start, Stand end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Prefixed ids keep generated nodes apart from loaded ones: stand "17" gives
     * "dijkstraManualId.Node.17".
     */
    static String nodeKey(Stand stand)
    {
        return "dijkstraManualId.Node." + stand.getId();
    }

    /**
     * Stand "17", index 2 gives "dijkstraManualId.Edge.17.2", unique per stand and inner node.
     */
    static String edgeKey(Stand stand, int index)
    {
        return "dijkstraManualId.Edge." + stand.getId() + "." + Integer.toString(index);
    }

    /**
     * turnAngle is divided by this before it is added to the cost along the path
     */
    private final static double TURN_ANGLE_DIVISOR = 1000.0;
    /**
     * tolerance for turnAngle pruning of matrixPath elements
     * <p>5°</p>
     */
    private final static double TURN_ANGLE_TOLERANCE = 0.08726646259971647;

    private static final class Edge
    {
        public double weight;
        public Node target;

        public Edge(Node t, double w)
        {
            target = t;
            weight = w;
        }
    }

    private static final class Node
    {
        public PathStep item;       // path step of this node
        public Node parent;         // for path evaluation
        public double distance;     // length of path to here
        public ArrayList<Edge> edges; // the distances to each neighbour
        public Node prev;           // prev in list of all nodes
        public Node next;           // next in list of all nodes
        public boolean visited;     // true if path to here is processed

        public Node(PathStep i)
        {
            this.item = i;
            this.next = this.prev = null;
            this.parent = null;
            this.edges = new ArrayList<Edge>();
            this.distance = Double.MAX_VALUE;
            this.visited = false;
        }

        /**
         * Returns N so calls can be chained to append nodes in order.
         */
        public Node insertAfter(Node N)
        {
            if(this.next != null)
                this.next.prev = N;
            N.next = this.next;
            N.prev = this;
            this.next = N;
            return N;
        }
    }

    /**
     * Also appends the element's inner nodes to topology and one edge per inner node to edges, so
     * callers must pass the lists being built.
     */
    public static MapNode createNode(Stand stand, ArrayList<MapNode> topology, ArrayList<PathEdge> edges)
    {
        MapElement item = (MapElement) QueryExecutor.loadFirst(new StandsByIdsQuery( stand.getId() ), ContentKind.LIST);
        final String elementId = item.getId();
        final String mapId = item.getMapId();
        ArrayList<MapNode> innerTopology = new NodesByElementQuery( elementId ).load(ContentKind.DETAIL);

        // The node sits at the centre of the element: x 100 and width 40 give 120.
        MapNode node = new MapNode(nodeKey(stand),
                                   item.getX() + 0.5F * item.getWidth(), item.getY() + 0.5F * item.getHeight(), 0, mapId, elementId);

        // find current karte
        Karte karte = (Karte) QueryExecutor.loadFirst( new KarteRequest(stand.getId()), ContentKind.LIST);
        Karte station = MapManager.getInstance().getRootStation();
        double[] data = new double[2];
        // Converts from the stand's karte to geo, then from geo onto the root station map. setPos
        // gets the root-map position and setPosition gets the geo one.
        CoordinateConverter.toGeo(node.getOriginOrPosX(), node.getOriginOrPosY(), data,
                                    karte.getOriginX(), karte.getOriginY(), karte.getOrientation());
        float[] posOnRootMap = new float[2];
        CoordinateConverter.toLocal(data[0], data[1], posOnRootMap,
                                        station.getOriginX(), station.getOriginY(), station.getOrientation(), false);
        node.setPos(posOnRootMap[0], posOnRootMap[1]);
        node.setPosition(data[0], data[1]);
        PathEdge edge;
        for(int i = 0; i < innerTopology.size(); i++) {
            edge = new PathEdge(edgeKey(stand, i), node.getId(), innerTopology.get(i).getId(), 0.0);
            // edge weight is taken from the geo positions of both nodes
            double[] distance = new double[2];
            // This reuses data; the node's own geo position is already stored.
            CoordinateConverter.toGeo(innerTopology.get(i).getOriginOrPosX(), innerTopology.get(i).getOriginOrPosY(), data,
                    karte.getOriginX(), karte.getOriginY(), karte.getOrientation());
            CoordinateConverter.computeDistanceAndBearing(new double[]{node.getPreciseX(), node.getPreciseY()}, data, distance);

            // Only the first component of the transform result becomes the weight.
            edge.setWeight((float)distance[0]);
            topology.add(innerTopology.get(i));
            edges.add(edge);
        }
        return node;
    }

    /**
     * prune found path so that small deviations from 0° does not disturb.
     * @param matrixPath = found path
     */
    private static void pruneCollinear(final ArrayList<PathStep> matrixPath)
    {
        // Triples are (i-2, i-1, i). The middle step is dropped when the path barely turns there
        // or its cost drop to the next step is under 1.
        for ( int i = 2; i < matrixPath.size(); i++ ) {
            PathStep snl = matrixPath.get( i - 2 );
            PathStep pte = matrixPath.get( i - 1 );
            PathStep end = matrixPath.get(   i   );
            // only steps on the same karte are compared
            if ( snl.getNode().getKarteId().equalsIgnoreCase(pte.getNode().getKarteId())
                    && pte.getNode().getKarteId().equalsIgnoreCase(end.getNode().getKarteId()) )
            {
                double turnAngle = turnAngle(snl, pte, end);
                if ( (turnAngle < TURN_ANGLE_TOLERANCE && turnAngle > -TURN_ANGLE_TOLERANCE) || (pte.getCost() - end.getCost() < 1) )
                {
                    matrixPath.remove( i - 1 );
                    // Steps back so the shortened path is rechecked. With i = 5, index 4 is
                    // removed and the next pass tests indices 2, 3, 4.
                    if ( --i > 2 ) i--;
                } else
                    pte.setHeading((float) turnAngle);
            }
        }
    }

    /**
     * createNode for the start appends its inner nodes before the start is put at index 0. The end
     * is appended after its own inner nodes, so it ends up last, as computePath expects.
     */
    void addEndpoints(Stand node0, Stand node1, ArrayList<MapNode> topology, ArrayList<PathEdge> edges)
    {
        // start node goes first, end node last
        topology.add(0, createNode(node0, topology, edges));
        topology.add(createNode(node1, topology, edges));
    }

    /**
     * create angle between two vectors that start in {@code PA} and end in {@code PC}.
     * @param PA = start point of first vector
     * @param PB = end or start point of both vectors
     * @param PC = end point of second vector
     * @return angle between both vectors
     */
    static double turnAngle(final PathStep PA, final PathStep PB, final PathStep PC)
    {
        float Xab = PB.getNode().getOriginOrPosX() - PA.getNode().getOriginOrPosX();
        float Yab = PB.getNode().getOriginOrPosY() - PA.getNode().getOriginOrPosY();
        float Xbc = PC.getNode().getOriginOrPosX() - PB.getNode().getOriginOrPosX();
        float Ybc = PC.getNode().getOriginOrPosY() - PB.getNode().getOriginOrPosY();

        // A zero-length leg has no direction, so it counts as no turn.
        if( (Xab == 0 && Yab == 0) || (Xbc == 0 && Ybc == 0) )
            return 0.0;

        return CoordinateConverter.angleBetween(Xab, Yab, Xbc, Ybc);
    }

    /**
     * run Dijkstra Algorithm. <br/>
     * <p>Exit condition:</p>
     * <ul>
     * <li>target could be reached -&gt; result will not be null and shortest target.parent is also not null</li>
     * <li>target could not be reached -&gt; result will be null</li>
     * </ul>
     * <p>note: if exit condition has been reached function {@code buildPath} can be called to get path nodes.</p>
     * @param root = root node to begin search for target.
     * @param goalNode = end of search.
     * @return last node - may be target or null
     */
    static Node runDijkstra(Node root, final Node goalNode)
    {
        // start node
        root.distance = 0;
        double cost;
        Node next;
        // start...
        Node nodeA = root;
        // The linked list is the priority queue and nodeA is its head. Unreachable nodes keep
        // Double.MAX_VALUE and are still taken off in order.
        while ( nodeA != null && !nodeA.equals(goalNode) ) {
            nodeA.visited = true;
            next = nodeA.next;     // remove nodeA from the queue
            next.prev = null;      // next is now the head of the queue

            // over all edges to all neighbours of nodeA
            for ( Edge A_e : nodeA.edges ) {
                if ( A_e.target.visited ) continue;

                // compute angle between (nodeA <- nodeA.prev), (nodeA, nodeE) and add this to the overall path angle
                final double angle;
                // considered part of angle to add to the cost?
                final Node lastNode = nodeA.parent;
                // This is the turn taken at the parent into nodeA, so it is the same for every
                // outgoing edge of nodeA.
                if ( lastNode != null && lastNode.parent != null )
                    angle = turnAngle(lastNode.parent.item, lastNode.item, nodeA.item);
                else
                    angle = 0;
                // add to total cost so far (weight = weighted summation of pixel distance between nodes and angles)
                cost = nodeA.distance + angle / TURN_ANGLE_DIVISOR + A_e.weight;
                if ( cost < A_e.target.distance ) {
                    A_e.target.distance = cost;
                    A_e.target.parent = nodeA;  // set new parent cause we have found a shorter path to E than the last time
                    // keep the queue sorted: move E before the first node with a greater distance
                    Node eWin = next;
                    while ( eWin != null ) {
                        // Nodes with equal distance keep their order. If no node is farther, E
                        // stays where it is.
                        if ( eWin.distance > cost && !A_e.target.equals(eWin) ) {
                            // unlink E
                            if ( A_e.target.prev != null ) A_e.target.prev.next = A_e.target.next;
                            if ( A_e.target.next != null ) A_e.target.next.prev = A_e.target.prev;

                            // insert E before eWin
                            A_e.target.next = eWin;
                            A_e.target.prev = eWin.prev;
                            if ( eWin.prev != null )
                                eWin.prev.next = A_e.target;
                            else
                                next = A_e.target;         // E becomes the new head of the queue
                            eWin.prev = A_e.target;
                            break;
                        }
                        eWin = eWin.next;
                    }
                }
            }
            nodeA = next;
        }
        // how did we leave algorithm ?
        final boolean couldNotReachTarget = nodeA == null || goalNode.parent == null;
        return couldNotReachTarget ? null : goalNode;
    }

    /**
     * extract shortest path from exit point of Dijkstra algorithm run.<br/>
     * note that run has to be successfully or result will be erroneous.
     * @param exitNode = last node of Dijkstra run
     * @return sequence of nodes of shortest path.
     */
    static ArrayList<PathStep> buildPath(Node exitNode)
    {
        ArrayList<PathStep> path = new ArrayList<PathStep>();
        // Each step's cost becomes the remaining cost to the exit. With a total of 30 and a parent
        // distance of 12, the parent gets 18.
        double cost = exitNode.distance;
        exitNode.item.setCost(0);
        while ( exitNode.parent != null ) {
            // Costs are set before each copy so the copies carry them.
            path.add(0, (PathStep)exitNode.item.copy());
            // step back to the parent
            exitNode = exitNode.parent;
            exitNode.item.setCost(cost-exitNode.distance);
        }
        path.add(0, (PathStep)exitNode.item.copy()); // don't forget the root entry
        return path;
    }


    // builds the node graph from topology and edges and outputs list of nodes
    public static ArrayList<Item> computePath(ContentKind kind,
                                        final ArrayList<MapNode> topology,
                                        final ArrayList<PathEdge> edges)
    {
        // fill set and generate help lists
        HashMap<String, Node> nodeByIdCache = new HashMap<String, Node>( topology.size() );
        // Expects the start first and the end last, as addEndpoints arranges. The end is queued
        // second with MAX_VALUE distance.
        String startNodeId = topology.get(0).getId();
        String endNodeId = topology.get(topology.size()-1).getId();
        Node sourceNode = new Node(new PathStep(topology.get(0))); // entry
        Node enterNode = sourceNode.insertAfter(new Node(new PathStep(topology.get(topology.size()-1))));
        nodeByIdCache.put(startNodeId, sourceNode);
        nodeByIdCache.put(endNodeId, sourceNode.next);

        Node cursor = sourceNode;
        for( MapNode node : topology ) {
            String nodeId = node.getId();
            // all other...
            if( !nodeId.equalsIgnoreCase(startNodeId) &&
                !nodeId.equalsIgnoreCase(endNodeId) ) {
                Node nAdd = new Node(new PathStep(node));
                nodeByIdCache.put(node.getId(), nAdd);
                cursor = cursor.insertAfter(nAdd);
            }
        }
        // set edges
        Node source;
        Node target;
        // Edges are added in both directions, except from a stairs node into a node of type 94.
        for ( PathEdge E : edges ) {
            source = nodeByIdCache.get(E.getFromId());
            target = nodeByIdCache.get(E.getToId());
            if ( source == null || target == null ) continue; // skip edges to unknown nodes
            // no edge from a stairs node to a node of type 94
            if(source.item.getNode()!= null && target.item.getNode()!= null && target.item.getNode().getType() == 94 && source.item.isStairs()){

            }else {
                source.edges.add(new Edge(target, E.getWeight()));
            }
            if(target.item.getNode()!= null && source.item.getNode()!= null
                    && source.item.getNode().getType() == 94 && target.item.isStairs()){

            }else {
                target.edges.add(new Edge(source, E.getWeight()));
            }

        }
        // Empties the caller's list.
        edges.clear();

        // algorithm Dijkstra still works with sorted linked list of nodes and algorithm below
        Node exitNode = runDijkstra(sourceNode, enterNode);

        // null means the end is unreachable.
        if(exitNode == null)
            return null;

        ArrayList<PathStep> result = buildPath(exitNode);
        pruneCollinear(result);
        // .post-process elements
        if(kind == ContentKind.DETAIL)
            updateHeadings(result);
        return (ArrayList)result;
    }

    /**
     * set each node's geo position from its position on its karte.
     * @param nodes = output list of nodes to adjust in place.
     */
    public static void updateHeadings(ArrayList<PathStep> nodes)
    {
        ArrayList<Item> karten = (new KartenQuery()).load(ContentKind.DETAIL);
        for(int i = 0; i < nodes.size(); i++ ) {
            final MapNode node = nodes.get(i).getNode();
            if(node == null) continue;

            Karte karte = null;

            for(int j = 0; j < karten.size(); j++ )
                if(node.getKarteId().equals( ((Karte)karten.get(j)).getId() ) ) {
                    karte = (Karte)karten.get(j);
                    break;
                }

            double[] data = new double[2];
            CoordinateConverter.toGeo(node.getOriginOrPosX(), node.getOriginOrPosY(), data,
                                                                     karte.getOriginX(), karte.getOriginY(), karte.getOrientation());
            node.setPosition( data[0], data[1] );
        }
    }

    @Override
    public Item loadById(ContentKind kind, String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<Item> load(ContentKind kind) {
        return findPath(kind);
    }

    /**
     * Loads the full graph on every call. The loaded edge list is emptied by computePath.
     */
    public ArrayList<Item> findPath(ContentKind kind) {
        ArrayList<MapNode> topology = new NodesQuery().load(ContentKind.DETAIL);
        ArrayList<PathEdge> edges = new AllEdgesQuery().load(ContentKind.LIST);
        addEndpoints(start, end, topology, edges);
        return computePath(kind, topology, edges);
    }

    @Override
    public Class getItemClass() {
        return PathStep.class;
    }
}
