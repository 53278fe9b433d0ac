/*
 * Drives the talk detail screen through AppHarness and the Detail steps, with ServerTest's server
 * behind reservations, reviews, votes and downloads. It checks the talk's data and the all-day
 * format, the favourite toggle with a reminder hint shown once, a calendar entry, and sign-up and
 * sign-out. It also checks a review kept over a restart and retried, the voting day, an attachment
 * download, and talks or sessions that are missing. Several tests edit VORTRAEGE after a first
 * start, then restart or reopen the link so the screen reads the new row.
 */
package apptest.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;

import apptest.AppHarness;
import apptest.CalendarStandIn;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.voting.VotingFragment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TalkDetailsTest extends ServerTest {

  @Test
  public void talkShowsTimePlacePeopleAndSubTalks() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    List<String> texts = Detail.texts(activity);
    // The date text keeps two spaces before the time range; Detail.texts trims only the ends, so
    // both stay.
    for (String text : new String[] {"Automatisierung heute", "Trends 2030", "5/13/30  10:00 AM - 11:00 AM", "Forum B2",
        "Dr. Anna Huber", "Host", "Sponsors", "Alpha Maschinenbau GmbH", "Workshop Teil 1"}) {
      assertTrue(text + " in " + texts, texts.contains(text));
    }
    Detail.tap(activity, "Workshop Teil 1");
    assertTrue(Detail.texts(activity).contains("Session: Automatisierung heute"));
  }

  @Test
  public void anAllDayTalkShowsItsDateWithoutTimes() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    Database.getInstance().execute(
        "UPDATE VORTRAEGE SET BEGINN = ?, ENDE = ? WHERE ID = ?",
        new String[] {"2030-05-13 00:00", "2030-05-13 23:59", "V1"});
    // Reopening the link makes the screen read the edited times. A start at 00:00 with an end at
    // 23:59 shows the date alone, with no midnight time.
    AppHarness.open(activity, "eyeguidecf://talks?id=V1");
    List<String> texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("5/13/30"));
    assertFalse(texts.toString(), texts.toString().contains("12:00 AM"));
  }

  @Test
  public void favouriteOffersTheReminderHintOnce() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Automatisierung heute");
    assertTrue(favourite("V1"));
    assertTrue(AppHarness.describe(AppHarness.question()).contains("reminders"));
    // The hint comes only with the first favouriting. After answering no, unfavouriting and
    // favouriting again must leave no question showing.
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    Detail.tap(activity, "Automatisierung heute");
    assertFalse(favourite("V1"));
    Detail.tap(activity, "Automatisierung heute");
    assertTrue(favourite("V1"));
    assertNull(AppHarness.question());
  }

  private static boolean favourite(String talkId) {
    Integer state = AppContext.getInstance().getState(talkId, Talk.class);
    // Either flag 4 or 8 counts as a favourite, and a null state, meaning nothing is stored,
    // counts as not.
    return state != null && (state & (4 | 8)) != 0;
  }

  @Test
  public void reminderGoesToTheDeviceCalendar() {
    // CalendarStandIn serves the calendar authority and its events list is read below; the
    // permissions let the app write there.
    Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR);
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Add reminder");
    ContentValues event = CalendarStandIn.events.get(0);
    assertEquals("Automatisierung heute", event.getAsString(CalendarContract.Events.TITLE));
    // Both sides are epoch milliseconds of local times, so they agree in any default time zone.
    assertEquals(Detail.millis("2030-05-13 10:00"), (long) event.getAsLong(CalendarContract.Events.DTSTART));
    assertEquals(Detail.millis("2030-05-13 11:00"), (long) event.getAsLong(CalendarContract.Events.DTEND));
    // After inserting, the app starts an intent on the event URI the provider returned.
    assertEquals("content://com.android.calendar/events/1", Detail.started(activity).getDataString());
  }

  @Test
  public void reservationSignUpAndSignOut() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Sign up");
    EditText first = ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_reservation_first_name);
    first.setText("Eva");
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_reservation_last_name)).setText("Berg");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    Map<String, String> registered = server.reservations.registrations("V1");
    // The values are the full names the server received, and exactly one must be there.
    assertEquals(List.of("Eva Berg"), List.copyOf(registered.values()));
    Detail.tap(activity, "Sign out");
    assertTrue(server.reservations.registrations("V1").isEmpty());
    assertTrue(Detail.texts(activity).contains("Sign up"));
  }

  @Test
  public void reviewIsKeptOverARestartQueuedAndSent() throws Exception {
    AppHarness.start(null);
    // Moving the talk to two hours ago puts it under way, which a review needs.
    Detail.moveTalk("V1", -2);
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Gut");
    Detail.tap(activity, "Robotik");
    Detail.tap(activity, "Software");
    Detail.rate(activity, 4);
    // Closing and restarting shows that the answers and stars were stored, not only held by the
    // open screen.
    AppHarness.close();

    activity = AppHarness.start("eyeguidecf://talks?id=V1");
    assertEquals(4, Detail.filledStars(activity));
    assertTrue(Detail.checked(activity, "Gut") && Detail.checked(activity, "Robotik")
        && Detail.checked(activity, "Software") && !Detail.checked(activity, "Sehr gut"));

    // sent while the server is away: queued, then sent on the retry 5 minutes later
    server.stop();
    Detail.tap(activity, "Send review");
    // The new server goes into the inherited field so the ServerTest teardown stops this one and
    // not the stopped one.
    server = StandInServer.start();
    AppHarness.advance(5 * 60 * 1000);
    JSONObject review = server.reviews.received().get(0);
    assertEquals("V1", review.getString("EventId"));
    // The questions object is compared as a string, so key order and values must match exactly
    // what the app builds from the answers and the 4-star rating.
    assertEquals("{\"Q1_Stars\":2,\"Q2_Stars\":45,\"Q3_Stars\":4}", review.getJSONObject("Questions").toString());
    assertFalse(Detail.texts(activity).contains("Send review"));
  }

  @Test
  public void votingOpensOnTheDayOfTheTalk() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Vote");
    assertTrue(AppHarness.describe(AppHarness.question()).contains("Voting is open on the day of the talk."));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // Moving the talk to now puts today inside its day, and reopening reloads it. Vote then opens
    // the voting screen with the server's page in its url query parameter.
    Detail.moveTalk("V1", 0);
    AppHarness.open(activity, "eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Vote");
    assertEquals("http://localhost:8787/pages/voting.html",
        android.net.Uri.parse(AppHarness.shown(activity, VotingFragment.class).getArguments().getString("uri"))
            .getQueryParameter("url"));
  }

  @Test
  public void attachmentIsDownloadedAndOpened() throws Exception {
    byte[] pdf = "%PDF-1.4 Folien".getBytes(StandardCharsets.US_ASCII);
    // The server serves these bytes under that name as PDF. The tap asks before downloading, and
    // yes starts the download, then an intent to open the file.
    server.pages.put("folien.pdf", "application/pdf", pdf);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Folien Automatisierung.pdf (1.00 MBytes)");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    Intent open = Detail.started(activity);
    assertEquals("application/pdf", open.getType());
    // The bytes read back through the content resolver from the URI handed to the viewer must
    // equal the served ones.
    assertEquals(new String(pdf, StandardCharsets.US_ASCII),
        new String(Detail.read(activity, open.getData()), StandardCharsets.US_ASCII));
  }

  @Test
  public void missingTalkShowsItsDialogAndCloses() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://talks?id=V99");
    assertTrue(AppHarness.describe(AppHarness.question()).contains("This talk does not exist."));
    // Dismissing the not-found question must leave no talk detail screen in the left layout.
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof TalkDetailsFragment);
  }

  @Test
  public void subTalkWhoseSessionIsMissingShowsTheRest() {
    AppHarness.start(null);
    Database.getInstance().execute(
        "UPDATE VORTRAEGE SET PARENT_ID = ? WHERE ID = ?", new String[] {"V99", "V5"});
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V5");
    AppHarness.shown(activity, TalkDetailsFragment.class);
    List<String> texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("Workshop Teil 1") && texts.contains("Alpha Maschinenbau GmbH"));
    // With PARENT_ID pointing at an id the content lacks, the title and exhibitor still show, but
    // no Session line does.
    assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Session")));
  }
}
