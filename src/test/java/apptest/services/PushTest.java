/*
 * Checks push messaging against the test server, starting with the opt-in at start and token
 * registration, and token replacement. It also covers how incoming messages become notifications
 * and where they lead, chat and confirm messages for matchmaking, and the news reader's inbox.
 * Each test runs in a fresh process made by Svc.newProcess, which also starts Firebase through its
 * init provider. Messages go through Svc.receivePush, which builds a RemoteMessage from key-value
 * pairs and returns the single notification posted.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.gcm.ReceiverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

  @Before
  public void setUp() throws Exception {
    // A fresh process before each test means no Firebase instance or app state from the previous
    // test is reused.
    Svc.newProcess();
  }

  @Test
  public void optInRegistersTheDeviceWithTheServer() {
    StartActivity start = AppHarness.launch(null);
    // Svc.answerPushPrompt declines each question shown before the push prompt, then answers the
    // prompt with the positive button.
    Svc.answerPushPrompt(start, DialogInterface.BUTTON_POSITIVE);
    AppHarness.handOver(start);
    assertTrue(AppSettings.isPushNotificationsEnabled());

    // The service is created directly and given a token, as Firebase would on a new registration.
    ReceiverService service = Robolectric.setupService(ReceiverService.class);
    service.onNewToken("token-1");
    AppHarness.idle();

    // The server holds exactly one registration, with the token and the alert state enabled by the
    // opt-in.
    assertEquals(1, server.push.registrations().size());
    Map<String, String> reg = server.push.registrations().get(0);
    assertEquals("token-1", reg.get("token"));
    assertEquals("enabled", reg.get("alert"));
    assertEquals("token-1", ReceiverService.getToken());
  }

  @Test
  public void aNewTokenReplacesTheOldRegistration() {
    StartActivity start = AppHarness.launch(null);
    Svc.answerPushPrompt(start, DialogInterface.BUTTON_POSITIVE);
    AppHarness.handOver(start);
    ReceiverService service = Robolectric.setupService(ReceiverService.class);
    service.onNewToken("token-1");
    AppHarness.idle();
    // A second token adds no registration: the count stays 1, and the registration now carries
    // token-2.
    service.onNewToken("token-2");
    AppHarness.idle();

    assertEquals(1, server.push.registrations().size());
    assertEquals("token-2", server.push.registrations().get(0).get("token"));
    assertEquals("token-2", ReceiverService.getToken());
  }

  @Test
  public void anIncomingMessageShowsANotificationThatOpensItsLink() {
    AppHarness.start(null);
    AppSettings.setPushNotificationsEnabled(true);

    // Pairs are key then value; title and message become the notification's title and text, and
    // url is the link its tap opens.
    Notification notification = Svc.receivePush("message", "Neu im Programm", "title", "Messe", "id", "m1",
        "url", "eyeguidecf://webview/highlights.html");
    assertEquals("Messe", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Neu im Programm", notification.extras.getString(Notification.EXTRA_TEXT));
    // Delivering the saved intent behind the content intent plays a tap on the notification.
    EgcfFragmentActivity activity = AppHarness.deliver(shadowOf(notification.contentIntent).getSavedIntent());
    assertTrue(AppHarness.screenText(activity), AppHarness.screenText(activity).contains("/highlights.html"));
  }

  @Test
  public void chatAndConfirmMessagesReachMatchmaking() {
    AppHarness.start(null);
    AppSettings.setPushNotificationsEnabled(true);

    Notification chat = Svc.receivePush("type", "chat", "sender_id", "p7", "id", "c1", "title", "Anna",
        "message", "Hallo");
    assertEquals("Anna", chat.extras.getString(Notification.EXTRA_TITLE));
    // A chat push's tap intent carries the sender id as the receiver query parameter.
    Uri chatUri = shadowOf(chat.contentIntent).getSavedIntent().getData();
    assertEquals("p7", chatUri.getQueryParameter("receiver"));

    // A confirm push is passed on as a broadcast with the CONFIRM action and the peer id. The
    // first such broadcast is checked, and the test fails if there is none.
    Svc.receivePush("type", "confirm", "peer_id", "p7", "message", "Kontakt bestätigt");
    Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .filter(i -> "de.teldatix.android.eyeguidecf.fragments.matchmaking.CONFIRM".equals(i.getAction()))
        .findFirst().orElseThrow(AssertionError::new);
    assertEquals("p7", confirm.getStringExtra("peer_id"));
  }

  @Test
  public void aNotificationIsKeptInTheInboxOfTheNewsReader() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppSettings.setPushNotificationsEnabled(true);
    Svc.receivePush("message", "Halle 3 ist geöffnet", "id", "m2");

    AppHarness.open(activity, "eyeguidecf://rssreader?index=1");
    ListView list = activity.findViewById(R.id.rss_viewer_list);
    List<String> titles = new ArrayList<>();
    // Rows are read after the list's header views; the pushed message is listed first, ahead of
    // the feed item Programmheft online.
    for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      titles.add(((TextView) row.findViewById(R.id.rss_title)).getText().toString());
    }
    assertEquals(List.of("Halle 3 ist geöffnet", "Programmheft online"), titles);
  }
}
