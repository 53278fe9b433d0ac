package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.PolygonArea;

import java.util.ArrayList;
import java.util.List;

/** The points of interest chosen by kind from the list, and the legend. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {

  @Test
  public void aKindCheckedInTheListIsMarkedOnEveryMap() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.tab(activity, "Hallenplan");
    View map = MapSteps.map(activity).getView();
    map.findViewById(R.id.fab).performClick();
    AppHarness.advance(1000);
    ListView kinds = map.findViewById(R.id.poi_list);
    assertEquals(View.VISIBLE, kinds.getVisibility());
    // the kinds that the maps have, with their counts; the pinned toilets are not listed
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < kinds.getChildCount(); i++) {
      View row = kinds.getChildAt(i);
      rows.add(((TextView) row.findViewById(R.id.list_item_poi_text)).getText() + " "
          + ((TextView) row.findViewById(R.id.list_item_poi_count)).getText());
    }
    assertEquals(List.of("Gastronomie 1", "Information 1"), rows);

    ((CheckBox) kinds.getChildAt(0).findViewById(R.id.list_item_poi_check)).setChecked(true);
    AppHarness.idle();
    // the bistro of hall B, projected onto the overview, half size, blinking, not tappable
    TouchImageView view = MapSteps.mapView(activity);
    PolygonArea bistro = MapSteps.marked(view).get("E7");
    assertEquals(0.5f, bistro.getScale(), 0f);
    assertEquals(PolygonArea.AnimationType.ANIMATION_TYPE_BLINK, bistro.getAnimationType());
    assertFalse(bistro.isTappable());
    assertEquals(550 + 320, bistro.getCentroid().x, 1f);

    // the kind goes along into hall B: there its own bistro bounces at full size
    MapSteps.tapMap(view, 750, 250);
    MapSteps.choose(activity, "Halle B Erdgeschoss");
    view = MapSteps.mapView(activity);
    assertEquals("2", view.getCurrentMapId());
    bistro = MapSteps.marked(view).get("E7");
    assertEquals(1f, bistro.getScale(), 0f);
    assertEquals(PolygonArea.AnimationType.ANIMATION_TYPE_BOUNCE, bistro.getAnimationType());
    assertEquals(320, bistro.getCentroid().x, 1f);
  }

  @Test
  public void aLinkWithKindsOnTheShownMapMarksThemBesideThePinnedToilets() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.tab(activity, "Hallenplan");
    AppHarness.open(activity, "eyeguidecf://hall?id=0&types=18");
    // gastronomy (18) is marked, and the pinned toilets stay
    assertTrue(MapSteps.marked(MapSteps.mapView(activity)).keySet().containsAll(List.of("E7", "E6")));
  }

  @Test
  public void theLegendOpensFromTheHallPlan() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.tab(activity, "Hallenplan");
    MapSteps.menu(activity, R.id.default_menu_map_show_legend);
    assertTrue(AppHarness.screenText(activity), AppHarness.visibleTexts(activity).stream()
        .anyMatch(t -> t.startsWith("[web]") && t.contains("/legende.html")));
  }
}
