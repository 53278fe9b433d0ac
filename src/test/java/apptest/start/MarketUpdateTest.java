/*
 * Checks that when the server reports an app version newer than the installed one, the start
 * screen asks about it. Accepting opens the store page for the app's own package and finishes the
 * start screen.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketUpdateTest extends ServerTest {

  @Test
  public void newerAppVersionOpensTheStorePage() throws Exception {
    // 3 is above 2, so this counts as an update; UpdateRulesTest shows that 2 and below do not.
    server.content.setNewestAppVersion(3); // the manifest's versionCode is 2
    StartActivity start = AppHarness.launch(null);

    String dialog = AppHarness.describe(Steps.awaitQuestion(start));
    assertTrue(dialog, dialog.contains(start.getString(R.string.market_update_dialog_message)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);

    Intent store = shadowOf(start).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The store link is built from the running package's name.
    assertEquals("market://details?id=" + start.getPackageName(), store.getDataString());
    assertTrue(start.isFinishing());
  }
}
