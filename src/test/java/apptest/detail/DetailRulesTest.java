/*
 * Checks the rules the detail screens enforce, with a new server started before each test by
 * ServerTest. The reservation cases are a talk that is full, one refused while its dialog is open,
 * and a sign-up tried offline. A review stays disabled until every question is answered and is
 * held back before the talk runs. Share texts append the saved note, and a cross reference opens
 * the exhibitor it names.
 */
package apptest.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.store.NoteStore;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules that the detail screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest extends ServerTest {

  @Test
  public void reservationFullyBookedRefusedAndOffline() {
    server.reservations.setCapacity("V4", 0);
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V4");
    assertTrue(Detail.texts(activity).containsAll(List.of("This event is fully booked.", "Check status")));

    // the last place goes while the name is typed: the sign-up is refused
    server.reservations.setCapacity("V1", 1);
    AppHarness.open(activity, "eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Sign up");
    // The capacity drops only after the dialog has opened, so it is the sending of the names that
    // gets refused; the error dialog must show and the server must hold no registration.
    server.reservations.setCapacity("V1", 0);
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_reservation_first_name)).setText("Eva");
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_reservation_last_name)).setText("Berg");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    Detail.closeDialog("The reservation service could not be reached.");
    assertTrue(server.reservations.registrations("V1").isEmpty());

    // without a network no name is asked for
    ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // With a null active network the app is offline, and Sign up shows a question with the
    // no-connection text instead of asking for a name.
    shadowOf(network).setActiveNetworkInfo(null);
    Detail.tap(activity, "Sign up");
    assertTrue(AppHarness.describe(AppHarness.question()).contains("There is no internet connection."));
  }

  @Test
  public void reviewNeedsEveryAnswerAndTheTalkUnderWay() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    Detail.tap(activity, "Gut");
    Detail.tap(activity, "Robotik");
    // The stars are still unset here, so the send button stays disabled. Rating enables it, and
    // tapping Robotik again unchecks that answer and disables the button once more.
    assertFalse(activity.findViewById(R.id.talk_details_reviews_button).isEnabled());
    Detail.rate(activity, 2);
    assertTrue(activity.findViewById(R.id.talk_details_reviews_button).isEnabled());
    Detail.tap(activity, "Robotik");
    assertFalse(activity.findViewById(R.id.talk_details_reviews_button).isEnabled());
    Detail.tap(activity, "Software");

    // the talk has not begun: nothing is sent
    Detail.tap(activity, "Send review");
    // The talk keeps its installed time and has not begun, so sending stops at this question. The
    // server receives nothing, and the button stays enabled for a later try.
    assertTrue(AppHarness.describe(AppHarness.question()).contains("Reviews open once the talk has been running"));
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(server.reviews.received().isEmpty());
    assertTrue(activity.findViewById(R.id.talk_details_reviews_button).isEnabled());
  }

  @Test
  public void shareTemplatesFillTheirFieldsAndTheNote() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    NoteStore.getInstance().saveNote("V1", Talk.class, "Automatisierung heute", "Platz reservieren");
    NoteStore.getInstance().saveNote("F2", Firm.class, "Beta Werkzeuge AG", "Katalog holen");
    AppHarness.open(activity, "eyeguidecf://talks?id=V1");
    Detail.menu(activity, R.id.default_menu_share);
    // The expected text is title, date and time in the short format of the test locale, room, and
    // the saved note, one per line.
    assertEquals("Automatisierung heute\n5/13/30 10:00 AM\nForum B2\nPlatz reservieren", shared(activity));
    AppHarness.open(activity, "eyeguidecf://companies?id=F2");
    Detail.menu(activity, R.id.default_menu_share);
    assertEquals("Beta Werkzeuge AG\nStand A12 A\nhttps://beta.example\nKatalog holen", shared(activity));
  }

  private static String shared(EgcfFragmentActivity activity) {
    // The started intent carries the send intent in EXTRA_INTENT, as a chooser does; the text is
    // read from that inner intent.
    Intent send = Detail.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void crossReferenceLeadsToItsTarget() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F5");
    assertTrue(Detail.texts(activity).contains("Cross reference"));
    // The link text names the target exhibitor, and the uri argument of the exhibitor screen now
    // shown must carry that exhibitor's id.
    Detail.tap(activity, "See Beta Werkzeuge AG");
    assertEquals("F2", Uri.parse(AppHarness.shown(activity, ExhibitorDetailsFragment.class).getArguments()
        .getString("uri")).getQueryParameter("id"));
  }
}
