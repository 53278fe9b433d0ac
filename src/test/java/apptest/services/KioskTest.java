/*
 * Checks the kiosk inactivity timeout set by the kioskTimeout config. After the timeout the app
 * returns to the main menu with its history cleared, and a user interaction restarts the count.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KioskTest extends SvcTest {

  @Test
  public void inactivityReturnsHomeAndClearsTheHistory() {
    EgcfFragmentActivity activity = Svc.startKiosk("eyeguidecf://config?kioskTimeout=60");
    AppHarness.open(activity, "eyeguidecf://webview/highlights.html");
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");

    // At 59000 the 60-second timeout has not passed and the page is still shown; 2000 more crosses
    // it.
    AppHarness.advance(59000);
    assertTrue(AppHarness.screenText(activity).contains("/legende.html"));
    AppHarness.advance(2000);
    assertTrue(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof MainMenuFragment);
    // Back on the main menu shows the quit toast instead of returning to the earlier pages, which
    // shows the history was cleared.
    AppHarness.back(activity);
    assertEquals(activity.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aTouchPutsTheTimeoutOff() {
    EgcfFragmentActivity activity = Svc.startKiosk("eyeguidecf://config?kioskTimeout=60");
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");
    AppHarness.advance(50000);
    // The interaction at 50000 restarts the timeout. The next 50000 stays under it, and 11000
    // beyond that, 61000 since the touch, passes it.
    activity.onUserInteraction();
    AppHarness.advance(50000);
    assertTrue(AppHarness.screenText(activity).contains("/legende.html"));
    AppHarness.advance(11000);
    assertTrue(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof MainMenuFragment);
  }
}
