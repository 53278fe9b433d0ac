/*
 * Tests the rules of update checks: the app-version comparison through a version listener, parsing
 * of the server's package list, and UpdateInterval deciding whether a start asks the server.
 * VersionAnswers keeps each callback's answer in arrival order, so one list holds the results of
 * several checks.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.config.UpdateInterval;
import de.teldatix.android.eyeguidecf.content.ContentItem;
import de.teldatix.android.eyeguidecf.content.PackCallback;
import de.teldatix.android.eyeguidecf.content.PackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest extends ServerTest {

  /** Records the answers of the app-version check. */
  private static final class VersionAnswers implements PackCallback.BooleanCallback {
    /**
     * Holds Booleans from onResult and exceptions from onVersionError, in the order they arrive.
     */
    final List<Object> answers = new ArrayList<>();

    @Override
    public void onResult(Boolean result) {
      answers.add(result);
    }

    @Override
    public void onVersionError(Exception ex) {
      answers.add(ex);
    }

    @Override
    public boolean isRunning() {
      return true;
    }

    @Override
    public void onProgress(ContentItem pack, PackStage stage, int progress, int total) {
    }
  }

  @Test
  public void onlyANewerAppVersionCountsAsUpdate() {
    AppHarness.start(null);
    VersionAnswers callback = new VersionAnswers();
    // The expected answers in the assertion below are: 0 (the server answers 404) gives false, 1
    // gives false, 2 equals the app and gives false, and only 3 gives true.
    for (int newest : new int[] {0, 1, 2, 3}) { // 0: the server answers 404; the app is 2
      server.content.setNewestAppVersion(newest);
      // The listener is added again each round, and idling lets that check finish before the next
      // version is set; four rounds give the four answers.
      EyeGuideCFApp.getInstance().getContentManager().addVersionListener(callback);
      AppHarness.idle();
    }
    assertEquals(List.of(false, false, false, true), callback.answers);
  }

  @Test
  public void packageListKeepsTheKnownKindsAndFailsOnAServerError() throws Exception {
    AppHarness.start(null);
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    // The check URL points at a page served by the test, with the data-version placeholder left
    // in.
    app.updateCheckUrl = "http://localhost:8787/pages/list.json?data=$(VERSIONDATA)";
    server.pages.put("list.json", "application/json", ("{\"text\": \"Neu\", \"packagelist\": ["
        + "{\"package\": \"video\", \"version\": \"7\", \"size\": 5},"
        + "{\"package\": \"pics\", \"version\": \"20300101\", \"size\": 1500}]}\n").getBytes(StandardCharsets.UTF_8));

    // The video entry is dropped and only pics is kept. Its version string stays as given, the
    // list's text becomes the date, and the download URL is built from the version and the pack
    // name.
    List<ContentItem> items = PackManager.getInstance().fetchPackages();
    assertEquals(1, items.size());
    ContentItem pics = items.get(0);
    assertEquals("pics", pics.getPackageName());
    assertEquals("20300101", pics.getVersion());
    assertEquals(1500, pics.getSize());
    assertEquals("Neu", pics.getDate());
    assertEquals("http://localhost:8787/content/packs/ewes/20300101/aewes_pics_1_20300101.zip", pics.getDownloadUrl());

    // A body that is not JSON makes the check throw, with the body's text in the message.
    server.pages.put("list.json", "text/plain", "error: unknown app".getBytes(StandardCharsets.UTF_8));
    try {
      PackManager.getInstance().fetchPackages();
      fail("a server error must fail the check");
    } catch (Exception expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("error: unknown app"));
    }
    server.pages.put("list.json", "text/plain", new byte[0]);
    // An empty body gives null, as does a missing page below, rather than an exception.
    assertNull(PackManager.getInstance().fetchPackages());
    app.updateCheckUrl = "http://localhost:8787/pages/missing.json";
    assertNull(PackManager.getInstance().fetchPackages());
  }

  @Test
  public void updateIntervalDecidesWhetherTheStartChecks() throws Exception {
    long now = System.currentTimeMillis();
    // isDue takes the time of the last check. DAILY switches between 23 and 25 hours, WEEKLY
    // between 6 and 8 days, and NEVER is not due even for time 0.
    assertTrue(UpdateInterval.ON_START.isDue(now));
    assertFalse(UpdateInterval.DAILY.isDue(now - TimeUnit.HOURS.toMillis(23)));
    assertTrue(UpdateInterval.DAILY.isDue(now - TimeUnit.HOURS.toMillis(25)));
    assertFalse(UpdateInterval.WEEKLY.isDue(now - TimeUnit.DAYS.toMillis(6)));
    assertTrue(UpdateInterval.WEEKLY.isDue(now - TimeUnit.DAYS.toMillis(8)));
    assertFalse(UpdateInterval.NEVER.isDue(0));

    // checked an hour ago, daily: this start does not ask the server, so no offer
    server.content.addPack("data", 2, Steps.zip("de/update.sql", "SELECT 1;"));
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    // Both preferences are stored before the start, so the start reads them.
    app.putStringPref("listUpdateInterval", UpdateInterval.DAILY.name());
    String lastCheck = Long.toString(now - TimeUnit.HOURS.toMillis(1));
    app.putStringPref("lastUpdateCheck", lastCheck);
    AppHarness.start(null);
    // The stored check time is unchanged, so the start made no check.
    assertEquals(lastCheck, app.getStringPref("lastUpdateCheck"));
  }
}
