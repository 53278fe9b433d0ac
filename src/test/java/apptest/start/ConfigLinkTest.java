package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigLinkTest extends ServerTest {

  private static final String CHECK = "http://localhost:8787/content/check?app=$(APP_NAME)&lang=$(LANGUAGE)"
      + "&data=$(VERSIONDATA)&pics=$(VERSIONPICS)&web=$(VERSIONWEB)";

  @Before
  public void setUp() throws Exception {
    server.content.addPack("data", 2, Steps.zip("de/update.sql", "SELECT 1;"));
    server.content.setUpdateText(""); // the app's own offer text
  }

  /** Opens the config link, which restarts the app's start screen. */
  private static void applyConfig(String query) {
    EgcfFragmentActivity main = AppHarness.handOver(AppHarness.launch("eyeguidecf://config?" + query));
    assertEquals("Test config set! Restarting app...", ShadowToast.getTextOfLatestToast());
    AppHarness.advance(1000);
    assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.isFinishing());
  }

  /** How many dialogs with the text were shown so far. */
  private static long shown(String text) {
    return ShadowDialog.getShownDialogs().stream().map(AppHarness::describe).filter(t -> t.contains(text)).count();
  }

  @Test
  public void configLinkPointsTheUpdateCheckElsewhereAndResets() {
    AppHarness.start(null); // declines the offer

    // a check URL that answers 404: no offer, the app starts as usual
    applyConfig("updateCheckURL=" + Uri.encode("http://localhost:8787/content/none"));
    long offers = shown("New content");
    AppHarness.handOver(AppHarness.launch(null));
    assertEquals(offers, shown("New content"));

    // reset with the check URL of urlconfig.plist: a first start again, with the offer of a test check
    applyConfig("reset=1&updateCheckURL=" + Uri.encode(CHECK));
    String firstStartNotice = RuntimeEnvironment.getApplication().getString(R.string.first_start_notice);
    assertEquals(1, shown(firstStartNotice));
    StartActivity start = AppHarness.launch(null);
    String offer = AppHarness.describe(Steps.awaitQuestion(start));
    assertTrue(offer, offer.contains("Test: New content is available ("));
    assertEquals(2, shown(firstStartNotice));
  }
}
