/*
 * Checks the routing in two ways. The first test calls DijkstraPathBuilder.computePath directly on
 * small graphs built by the node, edge, nodes and edges helpers, and reads the result through ids
 * and costs. The second test walks real routes in the app: walk sets the position and destination
 * in the MapManager singleton, shows the position's hall, starts the route and presses the next
 * button until the navigation title stops changing, collecting one title per step. In every graph
 * here the path runs from the first listed node to the last, and edges can be walked in either
 * direction.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.PathEdge;
import de.teldatix.android.eyeguidecf.g.d.b.route.DijkstraPathBuilder;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shortest path and the texts that lead along it. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

  /**
   * A–B–C costs 10 + 10 = 20 and A–D–C costs 6 + 6 = 12, so the cheaper way through D wins; each
   * step then carries what is left to the end: 12 at A, 6 at D, 0 at C.
   */
  @Test
  public void thePathIsTheCheapestStraightestAndRespectsTheStairs() {
    // two ways round a square: the cheaper one, with the remaining cost at each step
    ArrayList<Item> path = DijkstraPathBuilder.computePath(ContentKind.LIST,
        nodes(node("A", 0, 0, 0), node("B", 100, 0, 0), node("D", 0, 100, 0), node("C", 100, 100, 0)),
        edges(edge("A", "B", 10), edge("B", "C", 10), edge("A", "D", 6), edge("D", "C", 6)));
    assertEquals(List.of("A", "D", "C"), ids(path));
    assertEquals(List.of(12.0, 6.0, 0.0), costs(path));

    // equal lengths: the way without a turn wins (the bend is listed first); straight steps drop out
    path = DijkstraPathBuilder.computePath(ContentKind.LIST,
        nodes(node("S", 0, 0, 0), node("P", 100, 0, 0), node("R", 200, 100, 0), node("Q", 200, 0, 0), node("E", 300, 0, 0)),
        edges(edge("S", "P", 5), edge("P", "R", 5), edge("R", "E", 5), edge("P", "Q", 5), edge("Q", "E", 5)));
    // Both ways cost 5 + 5 + 5 = 15; the way over Q stays on y = 0, so P and Q lie on a straight
    // line and only S and E remain.
    assertEquals(List.of("S", "E"), ids(path));

    // from stairs (97) there is no way into a node of type 94, the other way round there is
    ArrayList<MapNode> up = nodes(node("S", 0, 0, 0), node("T", 100, 0, 97), node("U", 100, 100, 94), node("E", 0, 100, 0));
    // The only way from S to E leads from the stairs T into the type-94 node U, so no path exists
    // and null is returned.
    assertNull(DijkstraPathBuilder.computePath(ContentKind.LIST, up,
        edges(edge("S", "T", 5), edge("T", "U", 5), edge("U", "E", 5))));
    // The same edges with E listed first: now the way goes from U (94) into T (97), which is
    // allowed, and the path is E, U, T, S.
    path = DijkstraPathBuilder.computePath(ContentKind.LIST,
        nodes(node("E", 0, 100, 0), node("T", 100, 0, 97), node("U", 100, 100, 94), node("S", 0, 0, 0)),
        edges(edge("S", "T", 5), edge("T", "U", 5), edge("U", "E", 5)));
    assertEquals(List.of("E", "U", "T", "S"), ids(path));
  }

  @Test
  public void theTextsLeadTurnByTurnThroughDoorsAndUpAndDownStairs() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1");
    // Stand labels join the hall and the stand with the app's configured separator, so the
    // expected texts are built with it.
    String sep = EyeGuideCFApp.getInstance().hallStandSeparator;
    // A14 to A10: keep right, then turn right
    assertEquals(List.of("Start: A" + sep + "A14\nTotal distance: ~42 metres\n1 minute",
        "Destination: A" + sep + "A10\n2/4: Keep right in 5 metres",
        "Destination: A" + sep + "A10\n3/4: Turn right in 24 metres",
        "Destination: A" + sep + "A10\n4/4: Destination reached in 7 metres"), walk(activity, "S3", "S1"));
    // A10 to B12 upstairs: out through the door (its pair on the other side is the same step), up
    assertEquals(List.of("Start: A" + sep + "A10\nTotal distance: ~125 metres\n3 minutes",
        "Destination: B" + sep + "B12\n2/6: Leave through Übergang B",
        "Destination: B" + sep + "B12\n3/6: Take the stairs up in 36 metres",
        "Destination: B" + sep + "B12\n4/6: Take the stairs up ",
        "Destination: B" + sep + "B12\n5/6: Turn right in 30 metres",
        "Destination: B" + sep + "B12\n6/6: Destination reached in 7 metres"), walk(activity, "S1", "S11"));
    // and back: down
    assertEquals(List.of("Start: B" + sep + "B12\nTotal distance: ~125 metres\n3 minutes",
        "Destination: A" + sep + "A10\n2/6: Take the stairs down in 30 metres",
        "Destination: A" + sep + "A10\n3/6: Take the stairs down ",
        "Destination: A" + sep + "A10\n4/6: Leave through Übergang A",
        "Destination: A" + sep + "A10\n5/6: Turn right in 30 metres",
        "Destination: A" + sep + "A10\n6/6: Destination reached in 7 metres"), walk(activity, "S11", "S1"));
  }

  /** Sets one's position and the destination, opens the position's map, routes and steps to the end. */
  private static List<String> walk(EgcfFragmentActivity activity, String from, String to) {
    // The stand S3 (A14) becomes one's position and S1 (A10) the destination in the first call;
    // the ids are the stand ids, while the texts show the labels.
    MapManager.getInstance().showTarget(from);
    MapManager.getInstance().setDestination(to, null);
    // Passing through the overview first means the next link always switches maps, also when the
    // previous walk ended on the position's hall.
    AppHarness.open(activity, "eyeguidecf://hall?id=0");
    // The hall to show is the one holding the position's station, read back from MapManager after
    // showTarget.
    AppHarness.open(activity, "eyeguidecf://hall?id=" + MapManager.getInstance().getCurrentTarget().getStation().getId());
    // The route is started only once the position's hall is on screen.
    MapManager.getInstance().startRoute();
    AppHarness.idle();
    List<String> texts = new ArrayList<>();
    while (true) {
      String text = ((TextView) MapSteps.map(activity).getView().findViewById(R.id.fragment_hall_plan_navigation_title))
          .getText().toString();
      // && binds tighter than ||: the walk ends when a press of next leaves the title as it was
      // (the last step, e.g. 4/4 after three presses), or when the title is a bare destination
      // line without a step line.
      if (!texts.isEmpty() && text.equals(texts.get(texts.size() - 1)) || text.startsWith("Destination: ") && !text.contains("\n")) {
        return texts;
      }
      // Each title is stored before next is pressed, so the list holds the start text and every
      // step, once each.
      texts.add(text);
      MapSteps.map(activity).getView().findViewById(R.id.fragment_hall_plan_navigation_button_next).performClick();
      AppHarness.idle();
    }
  }

  private static MapNode node(String id, float x, float y, int type) {
    // All test nodes lie on map "1"; the type decides what is passable, e.g. 97 for stairs.
    return new MapNode(id, x, y, type, "1", null);
  }

  private static PathEdge edge(String from, String to, double weight) {
    // The edge id joins both ends, e.g. "AB" for A to B.
    return new PathEdge(from + to, from, to, weight);
  }

  private static ArrayList<MapNode> nodes(MapNode... nodes) {
    // computePath takes ArrayList parameters, so the varargs are copied into a mutable ArrayList.
    return new ArrayList<>(List.of(nodes));
  }

  private static ArrayList<PathEdge> edges(PathEdge... edges) {
    return new ArrayList<>(List.of(edges));
  }

  private static List<String> ids(List<Item> path) {
    List<String> ids = new ArrayList<>();
    path.forEach(step -> ids.add(step.getId()));
    return ids;
  }

  private static List<Double> costs(List<Item> path) {
    List<Double> costs = new ArrayList<>();
    // Every item of a computed path is cast to PathStep here; an item of another type would fail
    // this test with a ClassCastException.
    path.forEach(step -> costs.add(((PathStep) step).getCost()));
    return costs;
  }
}
