package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.favsync.RoundTripDialog;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.NodesByTypeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;
import de.teldatix.android.eyeguidecf.g.d.b.route.RoundTripSolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order in which the round trip visits the stands. */
@RunWith(RobolectricTestRunner.class)
public class RoundTripRulesTest {

  @Test
  public void upToTenStandsTheShortestOrderAboveAlwaysTheNearestNext() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapNode entrance = null;
    for (Item node : new NodesByTypeQuery(96).loadItems(ContentKind.LIST)) {
      if ("Eingang Nord".equals(((MapNode) node).getName())) {
        entrance = (MapNode) node;
      }
    }

    // B1, A14, A10 as given: the shortest tour takes hall A's stands in a row (either way round)
    List<String> order = visits(activity, entrance, "S4", "S3", "S1");
    assertTrue(order.toString(), order.equals(List.of("N4", "S1", "S3", "S4", "N4"))
        || order.equals(List.of("N4", "S4", "S3", "S1", "N4")));

    // eleven stands: each time the nearest stand not yet visited (B1 before B4 at equal distance)
    assertEquals(List.of("N4", "S1", "S2", "S3", "S4", "S7", "S8", "S6", "S9", "S10", "S12", "S11", "N4"),
        visits(activity, entrance, "S1", "S2", "S3", "S4", "S6", "S7", "S8", "S9", "S10", "S11", "S12"));
  }

  /** The solver's route from the entrance over the stands, as the stops it passes. */
  private static List<String> visits(EgcfFragmentActivity activity, MapNode entrance, String... standIds) {
    List<Stand> stands = new ArrayList<>();
    for (String id : standIds) {
      stands.add((Stand) new StaendeQuery().loadById(ContentKind.LIST, id));
    }
    RoundTripSolver solver = new RoundTripSolver(stands, entrance);
    RoundTripDialog.CalculationTask task = new RoundTripDialog().new CalculationTask(
        new ProgressBar(activity), new TextView(activity), new Button(activity));
    List<String> stops = new ArrayList<>();
    for (PathStep step : solver.solve(activity, task)) {
      String id = step.getNode().getId();
      if (id.equals(entrance.getId())) {
        stops.add(id);
      } else if (id.startsWith("dijkstraManualId.Node.")) {
        stops.add(id.substring("dijkstraManualId.Node.".length()));
      }
    }
    return stops;
  }
}
