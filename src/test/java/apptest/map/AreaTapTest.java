package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A tap on an area of the map: a hall opens (or a chooser of its floors), a stand shows what is there. */
@RunWith(RobolectricTestRunner.class)
public class AreaTapTest {

  @Test
  public void aHallWithFloorsOffersThemAndAStandShowsItsFirmsAndTalks() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.tab(activity, "Hallenplan");
    // hall B has two floors: a chooser
    MapSteps.tapMap(MapSteps.mapView(activity), 750, 250);
    assertTrue(AppHarness.describe(ShadowDialog.getLatestDialog()).contains("Choose a hall"));
    MapSteps.choose(activity, "Halle B Obergeschoss");
    assertEquals("3", MapSteps.mapView(activity).getCurrentMapId());

    // a stand with one firm: the slide shows it, a tap on it opens the firm
    AppHarness.open(activity, "eyeguidecf://hall?id=1");
    MapSteps.tapMap(MapSteps.mapView(activity), 320, 80);
    View slide = MapSteps.map(activity).getView().findViewById(R.id.fragment_hall_plan_entity_slide);
    assertEquals(View.VISIBLE, slide.getVisibility());
    assertTrue(AppHarness.visibleTexts(activity).contains("Epsilon Verlag"));
    ((android.view.ViewGroup) slide).getChildAt(0).performClick();
    AppHarness.idle();
    assertTrue(AppHarness.screenText(activity), AppHarness.visibleFragments(activity).stream()
        .anyMatch(f -> f instanceof de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment));

    // the forum has a firm and talks: a choice, then the list of its talks
    AppHarness.open(activity, "eyeguidecf://hall?id=2");
    MapSteps.tapMap(MapSteps.mapView(activity), 200, 80);
    MapSteps.choose(activity, "Talks");
    java.util.List<String> texts = AppHarness.visibleTexts(activity);
    assertEquals("B2", texts.get(0));
    assertTrue(texts.toString(), texts.containsAll(java.util.List.of("Automatisierung heute", "Workshop Teil 1", "Elektromobilität")));
  }
}
