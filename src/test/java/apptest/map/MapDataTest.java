/*
 * Runs the app's map queries directly against the sample content and compares their item ids, in
 * order, with the expected data. The first test covers a map's elements by type, stands to
 * elements to maps and back, and the maps an area opens. The second covers the path graph's edges
 * and nodes. Each test starts the app first and ignores the returned activity. The ids helper
 * reduces each result list to its ids, so the assertions compare plain string lists, which also
 * checks their order. The graph test also checks that both ends of each edge are known node ids.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.query.AllEdgesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.KarteRequest;
import de.teldatix.android.eyeguidecf.g.d.b.query.KartenQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElementQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesByElementQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesByTypeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.PathEdge;
import de.teldatix.android.eyeguidecf.g.d.b.query.SelectableNodesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeByElementsQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandsByIdsQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The stands and path edges of a map, read with the app's queries from the sample content. */
@RunWith(RobolectricTestRunner.class)
public class MapDataTest {

  @Test
  public void theStandsOfAMapAndTheirMaps() {
    // The returned activity is not needed; only the started app with its content is.
    MapSteps.start(null);
    // the elements of hall A, its stands (type 0), the toilets of all maps (marker type 17 = 1)
    assertEquals(List.of("E1", "E2", "E3", "E6"), ids(new MapElementQuery("1").load(ContentKind.LIST)));
    assertEquals(List.of("E1", "E2", "E3"), ids(new MapElementQuery("1", 0).load(ContentKind.LIST)));
    // countRows must agree with the three rows that load returned.
    assertEquals(3, new MapElementQuery("1", 0).countRows());
    // The int constructor selects by marker type over all maps rather than by map id.
    assertEquals(List.of("E6"), ids(new MapElementQuery(17).load(ContentKind.LIST)));
    MapElement a12 = (MapElement) new MapElementQuery("1").loadById(ContentKind.LIST, "E2");
    // The centroid (200, 80) is the same point that LocationTest expects for the middle of stand
    // A12.
    assertEquals(200, a12.toPlainPolygon().getCentroid().x, 0.01f);
    assertEquals(80, a12.toPlainPolygon().getCentroid().y, 0.01f);

    // stands to elements to maps, and back
    assertEquals(List.of("E1", "E4"), ids(new StandsByIdsQuery(List.of("S1", "S4")).load(ContentKind.LIST)));
    // Only E2 belongs to a stand, so the toilet element adds no row.
    assertEquals(List.of("S2"), ids(new StaendeByElementsQuery(List.of("E2", "E6")).load(ContentKind.LIST)));
    // S1 and S4 lie on two maps, so two map ids come back, one per map.
    assertEquals(List.of("1", "2"), ids(new KarteRequest(List.of("S1", "S4")).load(ContentKind.LIST)));
    assertEquals(List.of("3"), ids(new KarteRequest("S11").load(ContentKind.LIST)));
    // the maps that an area opens (hall B: its two floors) and the overview
    assertEquals(List.of("2", "3"), ids(new KartenQuery(null, "HB").load(ContentKind.LIST)));
    // With "-1" and no area, the query returns the overview map alone.
    assertEquals(List.of("0"), ids(new KartenQuery("-1", null).load(ContentKind.LIST)));
  }

  @Test
  public void thePathNodesAndEdges() {
    MapSteps.start(null);
    List<Item> edges = new AllEdgesQuery().load(ContentKind.LIST);
    assertEquals(25, edges.size());
    PathEdge door = (PathEdge) new AllEdgesQuery().loadById(ContentKind.LIST, "K8");
    // The weight is compared through String.valueOf, so it must read 9.0 as text.
    assertEquals(List.of("N6", "N7", "9.0"), List.of(door.getFromId(), door.getToId(), String.valueOf(door.getWeight())));

    List<Item> nodes = new NodesQuery().load(ContentKind.DETAIL);
    assertEquals(26, nodes.size());
    MapNode stairs = (MapNode) new NodesQuery().loadById(ContentKind.DETAIL, "N14");
    // Node N14 keeps two coordinate pairs, (380, 150) and (930, 250), each compared as text.
    assertEquals(List.of("3", "97", "Treppe", "380.0", "150.0", "930.0", "250.0"), List.of(stairs.getMapId(),
        String.valueOf(stairs.getType()), stairs.getName(), String.valueOf(stairs.getOriginOrPosX()),
        String.valueOf(stairs.getOriginOrPosY()), String.valueOf(stairs.getPosX()), String.valueOf(stairs.getPosY())));
    // every edge joins two nodes
    TreeSet<String> known = new TreeSet<>(ids(nodes));
    for (Item e : edges) {
      // The edge id is the failure message, naming the edge with an unknown end.
      assertEquals(e.getId(), true, known.contains(((PathEdge) e).getFromId()) && known.contains(((PathEdge) e).getToId()));
    }

    // the entry of a stand; the forum has none
    assertEquals(List.of("N3"), ids(new NodesByElementQuery("E3").load(ContentKind.DETAIL)));
    assertEquals(List.of(), ids(new NodesByElementQuery("E5").load(ContentKind.DETAIL)));
    // the stops a round trip may pass: no element, or a door, stairs or entrance
    assertEquals(new TreeSet<>(List.of("N4", "N5", "N6", "N7", "N10", "N11", "N13", "N14", "N15", "N16", "N18",
        "N21", "N22", "N23", "N28")), new TreeSet<>(ids(new SelectableNodesQuery().load(ContentKind.LIST))));
    List<String> entrances = new ArrayList<>();
    // Type 96 nodes come back in query order, so their names are compared as an ordered list.
    for (Item node : new NodesByTypeQuery(96).loadItems(ContentKind.LIST)) {
      entrances.add(((MapNode) node).getName());
    }
    assertEquals(List.of("Eingang Nord", "Eingang Süd"), entrances);
  }

  /**
   * The ids keep the items' order; an empty list gives an empty list.
   */
  private static List<String> ids(List<? extends Item> items) {
    List<String> ids = new ArrayList<>();
    items.forEach(item -> ids.add(item.getId()));
    return ids;
  }
}
