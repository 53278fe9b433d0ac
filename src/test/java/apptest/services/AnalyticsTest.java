/*
 * Checks that analytics events raised while tracking is off are held back. Once the user turns
 * tracking on, they reach both Google Analytics and Matomo in order. A second test checks that the
 * held queue is capped. Google hits are counted from a baseline taken after start, so hits raised
 * during startup are ignored.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import apptest.AppHarness;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.Matomo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends SvcTest {

  @Test
  public void eventsWaitWhileTrackingIsOffAndReachTheTrackersWhenOn() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    int googleBefore = googleHits().size();
    AppHarness.open(activity, "eyeguidecf://companies");
    // With tracking off, opening the company list adds no hit.
    assertEquals(googleBefore, googleHits().size());

    AppHarness.open(activity, "eyeguidecf://settings");
    CompoundButton tracking = activity.findViewById(R.id.page_settings_common_ga_switch);
    // Turning the switch on releases the held events: push_permission and company_list, raised
    // earlier, come first, then lecture_list for the talks page opened afterwards.
    tracking.performClick();
    AppHarness.open(activity, "eyeguidecf://talks");

    List<String> google = new ArrayList<>();
    for (Map<String, String> hit : googleHits().subList(googleBefore, googleHits().size())) {
      google.add(hit.get("&ec"));
    }
    assertEquals(List.of("push_permission", "company_list", "lecture_list"), google);
    List<org.matomo.sdk.Tracker> trackers = Matomo.getInstance(RuntimeEnvironment.getApplication()).getTrackers();
    List<String> matomo = new ArrayList<>();
    // The last tracker registered with Matomo is taken as the one the app uses in this test.
    for (Map<String, String> hit : trackers.get(trackers.size() - 1).getHits()) {
      matomo.add(hit.get("e_c"));
    }
    assertEquals(List.of("push_permission", "company_list", "lecture_list"), matomo);
  }

  @Test
  public void theQueueKeepsTheLatestTwentyEvents() {
    AppHarness.start(null);
    int googleBefore = googleHits().size();
    // 25 events are raised while tracking is off; only the last 20 are kept, so feed0 to feed4 are
    // dropped and feed5 to feed24 are sent, followed by now.
    for (int i = 0; i < 25; i++) {
      AnalyticsTracker.getInstance().trackRssView("feed" + i);
    }
    // The preference is set directly rather than through the switch; the next event then finds
    // tracking on and is sent after the held ones.
    EyeGuideCFApp.getInstance().putBooleanPref("googleAnalyticsEnabled", true);
    AnalyticsTracker.getInstance().trackRssView("now");

    List<String> sent = new ArrayList<>();
    for (Map<String, String> hit : googleHits().subList(googleBefore, googleHits().size())) {
      sent.add(hit.get("&ea"));
    }
    List<String> expected = new ArrayList<>();
    for (int i = 5; i < 25; i++) {
      expected.add("feed" + i);
    }
    expected.add("now");
    assertEquals(expected, sent);
  }

  private static List<Map<String, String>> googleHits() {
    // Each call fetches the hit list again, so calls before and after an action bound the hits
    // that action produced.
    return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker("UA-000000-1").getHits();
  }
}
