/*
 * Tests the route to one stand as a user meets it. From a firm's page the route button opens a
 * LocationSelectionDialog; accepting its proposed start has the route computed, drawn on the hall
 * of the start and explained in a navigation panel whose next, previous and cancel buttons move
 * through the steps or drop the route. A second test picks a stand for which no path can be found
 * and expects a toast and no route in MapManager.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.LocationSelectionDialog;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A route to a stand: asked for the start, drawn, and walked step by step. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

  @Test
  public void theRouteButtonAsksForTheStartThenDrawsAndExplainsTheRoute() {
    // the route button of the stand on the firm's page: the map asks where one is
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://companies?id=F5");
    // The route button is found by its visible text, the start_navigation_text string.
    MapSteps.click(activity, activity.getString(R.string.start_navigation_text));
    LocationSelectionDialog dialog = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
    assertTrue(AppHarness.describe(dialog).contains("Destination : Epsilon Verlag"));
    // The positive button accepts the start that the dialog proposes; the map then shows the hall
    // of that start.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.idle();
    assertFalse(dialog.isShowing());

    // from A10 (the first stand of the wheel) to A14, on the hall of the start
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    // A non-null navigation path means the route is drawn on the view.
    assertNotNull(view.getNodeNavigationPath());
    View map = MapSteps.map(activity).getView();
    TextView text = map.findViewById(R.id.fragment_hall_plan_navigation_title);
    assertEquals(View.VISIBLE, map.findViewById(R.id.fragment_hall_plan_navigation_view).getVisibility());
    String a10 = "A" + de.teldatix.android.eyeguidecf.EyeGuideCFApp.getInstance().hallStandSeparator + "A10";
    assertEquals("Start: " + a10 + "\nTotal distance: ~42 metres\n1 minute", text.getText().toString());

    // After the first press the first line names the destination instead of the start, and the
    // counter reads 2/4.
    map.findViewById(R.id.fragment_hall_plan_navigation_button_next).performClick();
    AppHarness.idle();
    assertEquals("Destination: Epsilon Verlag\n2/4: Keep left in 24 metres", text.getText().toString());
    map.findViewById(R.id.fragment_hall_plan_navigation_button_next).performClick();
    AppHarness.idle();
    assertEquals("Destination: Epsilon Verlag\n3/4: Turn left in 5 metres", text.getText().toString());
    // Back steps one place, to the same text as before, so the steps can be walked both ways.
    map.findViewById(R.id.fragment_hall_plan_navigation_button_prev).performClick();
    AppHarness.idle();
    assertEquals("Destination: Epsilon Verlag\n2/4: Keep left in 24 metres", text.getText().toString());

    // cancel: the route and its panel go
    map.findViewById(R.id.fragment_hall_plan_navigation_button_cancel).performClick();
    AppHarness.idle();
    // Cancel clears the route in MapManager as well as the drawn path and hides the panel.
    assertFalse(MapManager.getInstance().hasRoute());
    assertNull(view.getNodeNavigationPath());
    assertEquals(View.GONE, map.findViewById(R.id.fragment_hall_plan_navigation_view).getVisibility());
  }

  @Test
  public void aStandWithoutAPathSaysSo() {
    // Alpha's second stand, the forum B2, has no path yet
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://companies?id=F1");
    // This firm has more than one route button; the last one belongs to its second stand.
    MapSteps.clickLast(activity, activity.getString(R.string.start_navigation_text));
    ((LocationSelectionDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.idle();
    // Without a path the user only gets the route_not_calculated toast, and no route is stored.
    assertEquals(activity.getString(R.string.route_not_calculated), ShadowToast.getTextOfLatestToast());
    assertFalse(MapManager.getInstance().hasRoute());
  }
}
