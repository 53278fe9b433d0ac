/*
 * Robolectric tests of the exhibitor appointment button on company F1, which asks for the sync
 * account in a dialog and then shows the exhibitor's contact page from the local server that
 * StandInServer runs on port 8787. The first test points the app's sync URL at that server through
 * a config app link, is refused for a wrong password and is let in for the right one, which is
 * then remembered. The second test uses an e-mail account with no password that the device synced
 * before. Each test stops the server in finally, so the next test can start its own on the same
 * port.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

  @Test
  public void appointmentRequestOpensAfterThePasswordCheck() throws Exception {
    StandInServer server = StandInServer.start();
    try {
      server.sync.addAccount("dora", "geheim");
      // Uri.encode keeps the inner URL's "?" and "&" from splitting the outer query; the
      // $(DEVICE_UID) and $(PASSWORD) placeholders reach the app as they are.
      AppHarness.start("eyeguidecf://config?updateSyncURL=" + Uri.encode(
          "http://localhost:8787/sync/favourites?uid=$(DEVICE_UID)&password=$(PASSWORD)"));
      // Lets one second of delayed work run, so the config is applied before the app is started
      // again.
      AppHarness.advance(1000);
      // Takes the start that the config link queued off the application's list, so it cannot be
      // mistaken for a start made later.
      shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      EgcfFragmentActivity activity = AppHarness.start(null);
      AppHarness.open(activity, "eyeguidecf://companies?id=F1");
      activity.findViewById(R.id.exhibitor_details_appointment).performClick();
      AppHarness.idle();
      UserPassInputView form = AppHarness.question().findViewById(R.id.dialog_fav_sync_password_user_input);
      assertTrue(AppHarness.describe(AppHarness.question()).contains(
          activity.getString(R.string.exhibitor_details_appointment_request_msg)));
      // The wrong password comes first: it must give a toast and leave the same form open for the
      // second try.
      form.setCredentials("dora", "falsch", true);
      AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
      assertEquals(activity.getString(R.string.http_incorrect_credentials), ShadowToast.getTextOfLatestToast());
      form.setCredentials("dora", "geheim", true);
      AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
      // The password is a path segment of the contact URL ("geheim" here), and the fragment points
      // at the page's form; "[web]" marks a web view in visibleTexts.
      String page = "[web] http://localhost:8787/pages/contact/F1/geheim#kontakt";
      assertTrue(AppHarness.visibleTexts(activity).contains(page));

      // the password is remembered: the next request opens at once
      AppHarness.back(activity);
      // No dialog is answered this time: the page must show straight after the click.
      activity.findViewById(R.id.exhibitor_details_appointment).performClick();
      AppHarness.idle();
      assertTrue(AppHarness.visibleTexts(activity).contains(page));
    } finally {
      server.stop();
    }
  }

  @Test
  public void appointmentRequestOpensAfterTheEmailCheck() throws Exception {
    StandInServer server = StandInServer.start();
    try {
      // A null password makes the account known by its e-mail only; the form is then sent with an
      // empty password.
      server.sync.addAccount("anna@example.org", null);
      server.sync.putFavourite("anna@example.org", "COMPANY", "F3", "Gamma Service KG");
      // Makes the server know this device's uid for the confirmed address before the app asks.
      Fav.syncedBefore(server, "anna@example.org");
      EgcfFragmentActivity activity = AppHarness.start(null);
      AppHarness.open(activity, "eyeguidecf://companies?id=F1");
      activity.findViewById(R.id.exhibitor_details_appointment).performClick();
      AppHarness.idle();
      UserPassInputView form = AppHarness.question().findViewById(R.id.dialog_fav_sync_password_user_input);
      form.setCredentials("anna@example.org", "", false);
      AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
      // the page that the web view loads is the exhibitor's form
      String page = AppHarness.visibleWebView(activity).getUrl();
      // With no password the path segment is empty, hence ".../F1/#kontakt".
      assertEquals("http://localhost:8787/pages/contact/F1/#kontakt", page);
      // Fetches the same URL directly, to prove the server's page holds the form that the fragment
      // jumps to.
      HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
      assertEquals(200, c.getResponseCode());
      assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<form id=\"kontakt\""));
      // the check's sync left the account's favourites as they were
      assertEquals(1, server.sync.favourites("anna@example.org").size());
    } finally {
      server.stop();
    }
  }
}
