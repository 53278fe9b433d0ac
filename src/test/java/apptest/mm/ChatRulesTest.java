/*
 * Checks how the app treats a chat message that arrives by push: it is counted as unread in the
 * chat list and notified, and while its chat is open it is loaded into the page and not notified,
 * while another chat's message still is. Users, contacts and messages are made on the matchmaking
 * server through the Mm helpers. deliverPushes hands the server's pushes to the app, giving each
 * one only once, so it can be called after every send. Notifications are read from Robolectric's
 * NotificationManager shadow.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends Mm {

  @Test
  public void aPushedMessageIsCountedOrShownAndNotifiedUnlessItsChatIsOpen() throws Exception {
    MatchmakingService.User me = activeUser();
    // the user allows notifications (the start asked, the test declined)
    AppSettings.setPushNotificationsEnabled(true);
    MatchmakingService.User bob = contact(me, "bob@example.org", "Bob", "Baker");
    MatchmakingService.User carla = contact(me, "carla@example.org", "Carla", "Cruz");
    mm.send(bob.id, me.id, "Hi Ada");
    deliverPushes(me.id);
    // Notifications may already exist here, so later checks count only the ones added after this
    // baseline.
    int notified = notifications().size();
    click("eyeguidecf://matchmaking/chats");

    // the chat list counts it
    mm.send(bob.id, me.id, "Are you there?");
    deliverPushes(me.id);
    // Row 0 is the "Networkers" entry, so row 1 is Bob's chat, with his two unread messages.
    assertEquals("2", ((TextView) row(1).findViewById(R.id.list_item_unread_badge)).getText().toString());
    // No chat is open yet, so Bob's second message adds exactly one notification.
    assertEquals(notified + 1, notifications().size());

    // the open chat shows it, another chat's message is notified
    tapRow("Bob Baker");
    // The chat page has to finish loading before the next pushes, or the answer could not be
    // loaded into it.
    AppHarness.finishPage(activity);
    // the chat fetches what came after its last message, whose time is in whole seconds
    Thread.sleep(1000);
    String answer = mm.send(bob.id, me.id, "Hello?");
    mm.send(carla.id, me.id, "Hi from Carla");
    deliverPushes(me.id);
    assertTrue(ran("loadMessage('" + answer + "', 'BB', '', 'Hello?', '"));
    // Only one more than before: Carla's message is notified, Bob's answer to the open chat is
    // not.
    assertEquals(notified + 2, notifications().size());
    List<String> texts = notifications().stream().map(ChatRulesTest::text).collect(Collectors.toList());
    assertTrue(texts.contains("Carla Cruz: Hi from Carla") && !texts.contains("Bob Baker: Hello?"));
  }

  static String text(Notification notification) {
    // Joins title and text as "name: message", the form the assertions above compare against.
    return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT);
  }

  List<Notification> notifications() {
    return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }
}
