package apptest.map13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.fragments.CfinderFragment;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The toilet finder: a hall with its toilets; a tap on one needs no further information. */
@RunWith(RobolectricTestRunner.class)
public class ToiletFinderTest {

  @Test
  public void theToiletFinderShowsTheToiletsAndATapOnOneFlashesTheHall() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1&toiletType=17");
    assertTrue(MapSteps.map(activity) instanceof CfinderFragment);
    TouchImageView view = MapSteps.mapView(activity);
    assertTrue(MapSteps.marked(view).containsKey("E6"));

    MapSteps.tapMap(view, 200, 220);
    assertNull(ShadowToast.getLatestToast());
    java.util.Set<String> flashed = new java.util.TreeSet<>();
    view.getFlashAreas().forEach(a -> flashed.add(a.getKey()));
    assertEquals(java.util.Set.of("E1", "E2", "E3", "E6"), flashed);
  }
}
