/*
 * Robolectric test of the around-me exhibitor list. It grants location permissions and simulates a
 * device position, opens the list through theme T10's link, and checks its order, distance bands
 * and each firm's route distance and bearing. It then moves the reference point through the zip
 * code dialog and checks the list again. The helper firm relies on Lists.titles and Lists.items,
 * band headers included, lining up index for index.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {

  @Test
  public void exhibitorsByDistanceFromTheDeviceAndFromAZipCode() {
    // the device stands in Stuttgart, and the app may know it
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    // The position is simulated before the app starts, so it is already known when the list loads.
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(48.7758);
    here.setLongitude(9.1829);
    here.setTime(System.currentTimeMillis());
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).simulateLocation(here);

    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://themescompanies?id=T10&title=In%20Ihrer%20N%C3%A4he");

    // nearest first, in distance bands, each row with its distance and direction
    assertEquals(List.of("< 500 m", "Delta Fahrzeugbau", "> 100.0 km", "Beta Werkzeuge AG", "Epsilon Verlag"),
        Lists.titles(activity));
    // Route distance is in metres, so dividing by 1000 gives 134.3 km within 0.1, matching the row
    // text checked next.
    assertEquals(134.3, firm(activity, "Beta Werkzeuge AG").getRouteDistance() / 1000, 0.1);
    // The bearing is in degrees, with a tolerance of one.
    assertEquals(109, firm(activity, "Beta Werkzeuge AG").getRouteBearing(), 1);
    assertTrue(AppHarness.visibleTexts(activity).contains("134.3 km"));

    // a zip code without a match is refused with the hint, one with a match is the new position
    View screen = Lists.screen(activity).getView();
    screen.findViewById(R.id.around_me_zipcode_button).performClick();
    AppHarness.idle();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("around_me_zip_dialog");
    EditText zip = dialog.getDialog().findViewById(R.id.around_me_dialog_zip_code);
    zip.setText("99999");
    dialog.getDialog().findViewById(R.id.am_btn_ok).performClick();
    AppHarness.idle();
    TextView hint = dialog.getDialog().findViewById(R.id.around_me_dialog_text_view);
    // An unmatched code leaves the dialog open and turns the hint red.
    assertEquals("Please enter a valid zip code.", hint.getText().toString());
    assertEquals(Color.RED, hint.getCurrentTextColor());
    assertTrue(dialog.getDialog().isShowing());
    zip.setText("86150");
    dialog.getDialog().findViewById(R.id.am_btn_ok).performClick();
    AppHarness.idle();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("around_me_zip_dialog"));
    // Measured from the new place, the first two exhibitors swap bands.
    assertEquals(List.of("< 500 m", "Beta Werkzeuge AG", "> 100.0 km", "Delta Fahrzeugbau", "Epsilon Verlag"),
        Lists.titles(activity));
    // The bearing comes back as -70, so bearings here are not folded into 0 to 360.
    assertEquals(-70, firm(activity, "Delta Fahrzeugbau").getRouteBearing(), 1);
    // Once a code matches, the zip button shows the place name found for it.
    assertEquals("Augsburg", ((RadioButton) screen.findViewById(R.id.around_me_zipcode_button)).getText().toString());
  }

  private static Firm firm(EgcfFragmentActivity activity, String title) {
    return (Firm) Lists.items(activity).get(Lists.titles(activity).indexOf(title));
  }
}
