/*
 * Tests the attendee side of matchmaking with users added through the mm field and the helpers
 * inherited from Mm. It checks the attendee list with its Recommendations and Networkers sections,
 * the text search and the theme filter, the person details and which contact data they show,
 * sending a contact request, and how a request answered in turn and delivered by push unlocks the
 * chat. Each test calls activeUser first and uses the user it returns as "me".
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.matchmaking.PersonDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest extends Mm {

  @Test
  public void searchAttendees() throws Exception {
    MatchmakingService.User me = activeUser();
    // the user's criteria, as the server holds them: recommended is who seeks what the user offers
    me.themes("{\"MM.interests\":{\"offer\":[\"MM.automation\"]}}");
    mm.addUser("bob@example.org", "Bob", "Baker", "{\"MM.interests\":{\"search\":[\"MM.automation\"]},\"MM.roles\":[\"MM.visitor\"]}");
    mm.addUser("carla@example.org", "Carla", "Cruz", "{\"MM.roles\":[\"MM.exhibitor\"]}").put("headline", "Robotik");
    mm.addUser("dan@example.org", "Dan", "Dorn", "{\"MM.interests\":{\"offer\":[\"MM.automation\"]}}");
    click("eyeguidecf://matchmaking/list");
    // Only the user who searches MM.automation, which "me" offers, is recommended; one who offers
    // the same theme, or has only a role, is listed under Networkers.
    assertEquals(List.of("Recommendations", "Bob Baker", "Networkers", "Carla Cruz", "Dan Dorn"), rows());

    EditText search = activity.findViewById(R.id.fragment_entity_list_text_filter);
    // "robot" finds the headline "Robotik", so the match ignores case and looks at the headline;
    // the rows are read only after the clock has been advanced by 600 ms.
    search.setText("robot");
    AppHarness.advance(600);
    assertEquals(List.of("Networkers", "Carla Cruz"), rows());
    // The search is cleared first, so that only the drawer filter applies below.
    search.setText("");
    AppHarness.advance(600);

    // the filter drawer: attendees who offer a theme
    find(activity.findViewById(R.id.mm_filter), "Automatisierung").performClick();
    AppHarness.idle();
    assertEquals(List.of("Networkers", "Dan Dorn"), rows());
  }

  @Test
  public void personDetails() throws Exception {
    activeUser();
    mm.addUser("bob@example.org", "Bob", "Baker", "{\"MM.interests\":{\"search\":[\"MM.software\",\"MM.automation\"]},"
        + "\"MM.roles\":[\"MM.visitor\"]}").put("position", "Buyer").put("organization", "Baker & Sons")
        .put("headline", "Wants robots").put("tel", "+49 30 1234");
    click("eyeguidecf://matchmaking/list");
    tapRow("Bob Baker");

    assertTrue(shown() instanceof PersonDetailsFragment);
    List<String> texts = AppHarness.visibleTexts(activity);
    // The first four visible texts are name, position, organization and headline, in that order.
    assertEquals(List.of("Bob Baker", "Buyer", "Baker & Sons", "Wants robots"), texts.subList(0, 4));
    // Roles and interests appear as bullet items under their headings, with their keys shown as
    // labels.
    assertTrue(texts.containsAll(List.of("Teilnehmergruppe", "\u2022 Fachbesucher", "Interessen", "\u2022 Automatisierung",
        "\u2022 Software")));
    // the contact data come with a confirmed contact only
    assertEquals(View.GONE, activity.findViewById(R.id.person_details_phone).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.person_details_chat).getVisibility());
  }

  @Test
  public void sendAContactRequest() throws Exception {
    MatchmakingService.User me = activeUser();
    MatchmakingService.User bob = mm.addUser("bob@example.org", "Bob", "Baker", "{}");
    click("eyeguidecf://matchmaking/list");
    tapRow("Bob Baker");
    ((EditText) activity.findViewById(R.id.contact_request_text_input)).setText("Shall we meet at the stand?");
    activity.findViewById(R.id.contact_request_button).performClick();
    // Sending asks for confirmation first, in a dialog that names the recipient.
    assertTrue(dialog().contains(activity.getString(R.string.mm_send_contact_request_confirmation, "Bob Baker")));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);

    // The service holds the requests of "me" as a map from recipient id to message.
    assertEquals(Map.of(bob.id, "Shall we meet at the stand?"), mm.contactRequests(me.id));
    // After sending, the button is disabled.
    assertFalse(activity.findViewById(R.id.contact_request_button).isEnabled());
  }

  @Test
  public void seeTheContactRequestConfirmed() throws Exception {
    MatchmakingService.User me = activeUser();
    MatchmakingService.User bob = mm.addUser("bob@example.org", "Bob", "Baker", "{}");
    // A request from "me" that has no answer yet shows the pending text on the details page.
    mm.contact(me.id, bob.id, "Hello");
    click("eyeguidecf://matchmaking/list");
    tapRow("Bob Baker");
    assertEquals(activity.getString(R.string.mm_contact_request_pending),
        ((TextView) activity.findViewById(R.id.contact_request_text)).getText().toString());

    // Bob answers with his own request, and the server tells this device by push
    mm.contact(bob.id, me.id, "Hello too");
    // The change reaches this device only through the delivered pushes; with requests both ways,
    // the chat shows and the request area goes.
    deliverPushes(me.id);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.person_details_chat).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.contact_request_container).getVisibility());
  }
}
