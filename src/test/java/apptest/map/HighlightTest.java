package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.PolygonArea;

import java.util.Map;
import java.util.TreeMap;

/** Stands, a theme's stands and the favourites highlighted on the map. */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

  @Test
  public void aStandLinkOpensItsHallWithTheStandMarked() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?stand_id=S2");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    // the stand, beside the toilets that are always shown (here and on the overview)
    assertEquals(java.util.Set.of("E2", "E6"), MapSteps.marked(view).keySet());
  }

  @Test
  public void aListOfStandsShowsTheOverviewForSeveralHallsThenTheirHints() {
    // stands in two halls: the overview, with both halls marked; into a hall with its stand
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?stand_list=S1%E2%80%A8S4");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("0", view.getCurrentMapId());
    assertEquals(java.util.Set.of("E_HA", "HB", "E6"), MapSteps.marked(view).keySet());
    MapSteps.tapMap(view, 300, 250);
    view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    assertEquals(java.util.Set.of("E1", "E6"), MapSteps.marked(view).keySet());

    // stands of this hall with a hint each: the hints label them
    AppHarness.open(activity, "eyeguidecf://hall?stand_list=S1%E2%80%A8S3&map_hints=Treffpunkt%E2%80%A8Vortrag");
    view = MapSteps.mapView(activity);
    assertEquals(Map.of("E1", "Treffpunkt", "E3", "Vortrag", "E6", ""), blank(MapSteps.titles(view)));
  }

  @Test
  public void aStandListWhoseFirstStandIsNotOnTheMapStillMarksTheOthers() {
    // S99 has no map element; S1 after it is still marked
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?stand_list=S99%E2%80%A8S1");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    assertEquals(java.util.Set.of("E1", "E6"), MapSteps.marked(view).keySet());
  }

  @Test
  public void aThemeMarksTheHallsAndStandsOfItsFirms() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=0&title=Maschinen&theme_id=T2");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals(java.util.Set.of("E_HA", "E6"), MapSteps.marked(view).keySet());
    // into the hall, still with the theme
    MapSteps.tapMap(view, 300, 250);
    view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    assertTrue(MapSteps.marked(view).containsKey("E1"));
  }

  @Test
  public void theFavouritesMarkTheirStandsAndCountThemOnTheHalls() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.favourite(activity, "F1");
    MapSteps.favourite(activity, "F2");
    MapSteps.favourite(activity, "F4");
    MapSteps.tab(activity, "Hallenplan");
    MapSteps.menu(activity, R.id.default_menu_map_show_favourites);
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("0", view.getCurrentMapId());
    // the halls count the favourite firms in them (Alpha also has the forum in hall B)
    assertEquals(Map.of("E_HA", "2", "HB", "2", "E6", ""), blank(MapSteps.titles(view)));

    AppHarness.open(activity, "eyeguidecf://hall?id=1&highFavs=1");
    assertEquals(Map.of("E1", "Alpha Maschinenbau GmbH\nGamma Service KG", "E2", "Beta Werkzeuge AG", "E6", ""),
        blank(MapSteps.titles(MapSteps.mapView(activity))));
  }

  private static Map<String, String> blank(Map<String, String> titles) {
    Map<String, String> result = new TreeMap<>();
    titles.forEach((k, v) -> result.put(k, v == null ? "" : v));
    return result;
  }
}
