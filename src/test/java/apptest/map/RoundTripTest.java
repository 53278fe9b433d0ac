/*
 * Drives the round trip over favourite stands through the screens: it marks favourite firms, opens
 * the favourites list, presses its round-trip button, picks a start entrance and checks the
 * progress dialog, the map of the start and the navigation title. The second half adds two more
 * favourites so that the test's more-than-ten case is reached, and checks that a heuristic warning
 * comes before the trip is shown from the other entrance. Between UI actions the test relies on
 * AppHarness.idle and AppHarness.answer to run the queued main-looper work, so the order of these
 * calls is part of what is tested.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The round trip over the favourite stands, started from the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class RoundTripTest {

  @Test
  public void theRoundTripRunsWithProgressAndWarnsAboveTenStands() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.favourite(activity, "F2");
    MapSteps.favourite(activity, "F5");
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    activity.findViewById(R.id.fav_list_round_trip_button).performClick();
    AppHarness.idle();
    // Pressing the round-trip button first brings up a dialog that asks for the start of the trip,
    // not the calculation itself.
    assertTrue(AppHarness.describe(ShadowDialog.getLatestDialog()).contains("Start of the round trip"));

    // the progress dialog while it calculates (the main looper waits, so the result cannot close
    // it yet), then the round trip on the map of its start
    MapSteps.choose(activity, "Eingang Nord", false);
    // The progress fragment is added by a pending transaction, so findFragmentByTag would not see
    // it without this call.
    activity.getFragmentManager().executePendingTransactions();
    // The progress dialog fragment is registered under the tag "show"; a different tag would make
    // this lookup return null.
    DialogFragment progress = (DialogFragment) activity.getFragmentManager().findFragmentByTag("show");
    assertEquals("Calculating the round trip from Eingang Nord…",
        ((TextView) progress.getView().findViewById(R.id.rt_text_calculation_msg)).getText().toString());
    AppHarness.idle();
    // Once the looper runs, the result has arrived; the check passes whether the fragment dropped
    // its dialog or only hid it.
    assertFalse(progress.getDialog() != null && progress.getDialog().isShowing());
    assertEquals("1", MapSteps.mapView(activity).getCurrentMapId());
    TextView text = MapSteps.map(activity).getView().findViewById(R.id.fragment_hall_plan_navigation_title);
    // The title has three lines: the start, the rounded total distance and the walking time.
    assertEquals("Start: Eingang Nord\nTotal distance: ~95 metres\n2 minutes", text.getText().toString());

    // with eleven stands: recalculated from the other entrance, after a warning
    MapSteps.favourite(activity, "F1");
    MapSteps.favourite(activity, "F4");
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    activity.findViewById(R.id.fav_list_round_trip_button).performClick();
    AppHarness.idle();
    // On this second run, a dialog is answered with its positive button before the entrance list
    // is offered.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    MapSteps.choose(activity, "Eingang Süd");
    assertTrue(AppHarness.describe(ShadowDialog.getLatestDialog()),
        AppHarness.describe(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.round_trip_heuristic)));
    // Even with the negative button of the warning, the trip is still shown, now on hall 2 of the
    // southern entrance.
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("2", MapSteps.mapView(activity).getCurrentMapId());
    text = MapSteps.map(activity).getView().findViewById(R.id.fragment_hall_plan_navigation_title);
    assertTrue(text.getText().toString(), text.getText().toString().startsWith("Start: Eingang Süd\n"));
  }
}
