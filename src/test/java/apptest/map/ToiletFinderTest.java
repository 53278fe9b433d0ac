/*
 * Tests the toilet finder, a map screen shown by a CfinderFragment. A hall link with a toilet type
 * opens that fragment with the hall's toilets marked, and a tap on a toilet flashes areas of the
 * hall without a toast. The second test rewrites the stored UI configuration so that the hall plan
 * tab becomes a WC finder tab, reloads it, and checks that the tab opens the same fragment.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.fragments.CfinderFragment;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The toilet finder: a hall with its toilets; a tap on one needs no further information. A WC
 * finder tab opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ToiletFinderTest {

  @Test
  public void theToiletFinderShowsTheToiletsAndATapOnOneFlashesTheHall() {
    // The toiletType parameter of the hall link is what makes the finder, rather than the plain
    // map, open.
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1&toiletType=17");
    assertTrue(MapSteps.map(activity) instanceof CfinderFragment);
    TouchImageView view = MapSteps.mapView(activity);
    assertTrue(MapSteps.marked(view).containsKey("E6"));

    // The tap lands on the toilet E6; no toast appears, so nothing further is asked of the user.
    MapSteps.tapMap(view, 200, 220);
    assertNull(ShadowToast.getLatestToast());
    java.util.Set<String> flashed = new java.util.TreeSet<>();
    view.getFlashAreas().forEach(a -> flashed.add(a.getKey()));
    assertEquals(java.util.Set.of("E1", "E2", "E3", "E6"), flashed);
  }

  @Test
  public void aWcFinderTabOpensTheFinder() throws Exception {
    // the hall plan tab made a WC finder tab with no page of its own
    StartActivity start = AppHarness.launch(null);
    // The edit happens after launch and before the hand-over; loadConfigs re-reads the file, so
    // the tabs of the next activity are built from the edited text.
    File config = StorageManager.INSTANCE.getOrCreateFile("uicustom.plist", false, false);
    // The tab's type MAP becomes WCFINDER, and its url entry for the overview is removed; \s* lets
    // any whitespace stand between key and value.
    StorageManager.INSTANCE.writeText(config, StorageManager.INSTANCE.readText(config)
        .replace("<string>MAP</string>", "<string>WCFINDER</string>")
        .replaceFirst("<key>url</key>\\s*<string>eyeguidecf://hall\\?id=0</string>", ""), false);
    EyeGuideCFApp.getInstance().loadConfigs();
    EgcfFragmentActivity activity = AppHarness.handOver(start);

    MapSteps.tab(activity, "Hallenplan");
    assertTrue(MapSteps.map(activity) instanceof CfinderFragment);
  }
}
