/*
 * Drives the chat feature end to end on the matchmaking server: the chat list with its unread
 * counts, opening a chat, sending from the page and receiving by push, and a multi-line message.
 * Each test makes the active user and contacts through the Mm helpers and then follows links and
 * taps list rows. The page's state is checked through the scripts the app ran in its web view
 * (ran), and the server's side through mm.messages().
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Mm {

  @Test
  public void chatListWithUnreadCounts() throws Exception {
    MatchmakingService.User me = activeUser();
    MatchmakingService.User bob = contact(me, "bob@example.org", "Bob", "Baker");
    contact(me, "carla@example.org", "Carla", "Cruz");
    // Dan is a user but not a contact, so the chat list leaves him out.
    mm.addUser("dan@example.org", "Dan", "Dorn", "{}");
    mm.send(bob.id, me.id, "Hi Ada");
    mm.send(bob.id, me.id, "Are you there?");
    click("eyeguidecf://matchmaking/chats");
    assertEquals(List.of("Networkers", "Bob Baker", "Carla Cruz"), rows());
    assertEquals("2", ((TextView) row(1).findViewById(R.id.list_item_unread_badge)).getText().toString());
    // Carla has no unread messages, so her row hides the badge instead of showing 0.
    assertEquals(View.GONE, row(2).findViewById(R.id.list_item_unread_badge).getVisibility());
  }

  @Test
  public void chatMessagesAreSentThroughTheQueueAndReceived() throws Exception {
    MatchmakingService.User me = activeUser();
    MatchmakingService.User bob = contact(me, "bob@example.org", "Bob", "Baker");
    String hi = mm.send(bob.id, me.id, "Hi Ada");
    click("eyeguidecf://matchmaking/chats");
    tapRow("Bob Baker");
    AppHarness.finishPage(activity);
    assertTrue(ran("loadMessage('" + hi + "', 'BB', '', 'Hi Ada', '"));

    // the page's send link: shown at once, queued, sent, then shown under the server's id
    click("eyeguidecf://chat/send?text=Hello%20%3CBob%3E");
    // Index 0 is Bob's "Hi Ada", so index 1 is the message just sent.
    MatchmakingService.Message sent = mm.messages().get(1);
    // The text reaches the server with its angle brackets written as &lt; and &gt;.
    assertEquals(me.id + ">" + bob.id + ": Hello &lt;Bob&gt;", sent.from + ">" + sent.to + ": " + sent.text);
    // The message is first shown with status 'sending' under a temporary id, before the server has
    // answered.
    assertTrue(ran("'Hello &lt;Bob&gt;', '") && ran("', 'sending', 'outgoing', '" + me.id + "');"));
    // Once sent, the page's temporary uuid is swapped for the id the server gave, and later status
    // changes use that id.
    assertTrue(ran("changeMessageId('" + sent.uuid + "', '" + sent.id + "');"));
    assertTrue(ran("changeStatus('" + sent.id + "', 'sent');"));

    // Bob's answer comes by push and is fetched (what came after the last message, whose time is
    // in whole seconds); Bob reading it comes by push too
    Thread.sleep(1000);
    String answer = mm.send(bob.id, me.id, "Fine, thanks");
    deliverPushes(me.id);
    assertTrue(ran("loadMessage('" + answer + "', 'BB', '', 'Fine, thanks', '"));
    // Bob fetching his messages with Ada from another device counts as reading them, and the
    // server pushes that to Ada.
    new URL("http://localhost:8787/matchmaking/messages?me=" + bob.id + "&device=elsewhere&peer=" + me.id)
        .openStream().close();
    deliverPushes(me.id);
    // The read receipt reaches the page as a status change of the message Ada sent.
    assertTrue(ran("changeStatus('" + sent.id + "', 'read');"));
  }

  @Test
  public void aMessageWithALineBreakReachesThePageAsOneString() throws Exception {
    MatchmakingService.User me = activeUser();
    MatchmakingService.User bob = contact(me, "bob@example.org", "Bob", "Baker");
    String hi = mm.send(bob.id, me.id, "Hi Ada\nHow are you?");
    click("eyeguidecf://matchmaking/chats");
    tapRow("Bob Baker");
    AppHarness.finishPage(activity);
    // the line break is written as \n inside the quoted script argument
    assertTrue(ran("loadMessage('" + hi + "', 'BB', '', 'Hi Ada\\nHow are you?', '"));
  }
}
