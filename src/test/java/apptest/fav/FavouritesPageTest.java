/*
 * One long Robolectric test of the favourites tab and the list screens it links to. Calendar
 * permissions are granted and the camera is installed before the app starts; exhibitor F1 and talk
 * V1 are made favourites. The test then checks the counts that the page's JavaScript shows, and
 * each list's own button: the round trip for exhibitors, the calendar for talks and the badge scan
 * for persons. The favourites tab is opened again before each list, because every list is reached
 * through a link on that page.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import apptest.AppHarness;
import apptest.Camera;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.childform.calendar.FavouritesCalendarFragment;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidecf.fragments.QrScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesPageTest {

  @Test
  public void pageShowsTheCountsAndTheListsHaveTheirButtons() throws Exception {
    Camera.install();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR);
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    AppHarness.open(activity, "eyeguidecf://talks?id=V1");
    activity.findViewById(R.id.talk_details_title).performClick();

    WebView page = Fav.favouritesTab(activity);
    // The counts reach the page as JavaScript calls: each setFavCount gives the list name, the
    // checked count and the complete count.
    String js = shadowOf(page).getLastEvaluatedJavascript();
    // name, checked, checked and complete (a talk with a reminder is complete)
    assertTrue(js, js.contains("setFavCount('companies','1','1')") && js.matches(".*setFavCount\\('talks','[01]','1'\\).*")
        && js.contains("setFavCount('products','0','0')"));

    // the exhibitors: a row opens its exhibitor; a round trip from the chosen entrance through
    // their stands, shown on the map
    AppHarness.clickLink(activity, "eyeguidecf://favorites?type=companies");
    ListView list = activity.findViewById(R.id.fav_list_listview);
    // The row's view is passed with position 0, as a tap on the first row would pass it.
    list.performItemClick(Fav.row(activity, "Alpha Maschinenbau GmbH"), 0, 0);
    AppHarness.idle();
    AppHarness.shown(activity, ExhibitorDetailsFragment.class);
    AppHarness.back(activity);
    activity.findViewById(R.id.fav_list_round_trip_button).performClick();
    AppHarness.idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    // Lets a second of delayed work run, so the map and route are ready before they are checked.
    AppHarness.advance(1000);
    AppHarness.shown(activity, MapFragment.class);
    assertTrue(MapManager.getInstance().hasRoute());

    // the talks: the favourites calendar
    Fav.favouritesTab(activity);
    AppHarness.clickLink(activity, "eyeguidecf://favorites?type=talks");
    // Talks have no stands, so the round-trip button is hidden on their list.
    assertEquals(View.GONE, activity.findViewById(R.id.fav_list_round_trip_button).getVisibility());
    activity.findViewById(R.id.fav_list_calendar_button).performClick();
    AppHarness.idle();
    AppHarness.shown(activity, FavouritesCalendarFragment.class);

    // the persons: a badge scan
    Fav.favouritesTab(activity);
    AppHarness.clickLink(activity, "eyeguidecf://favorites?type=person");
    activity.findViewById(R.id.fav_list_badge_button).performClick();
    AppHarness.idle();
    AppHarness.shown(activity, QrScanFragment.class);
    Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The scan is handed to an external scanner app through its intent action.
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
  }
}
