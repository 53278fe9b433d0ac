/*
 * Opens hall map 1, opens the location dialog from the menu and drives its hall and stand wheels
 * with simulated finger drags. Confirming the dialog sets MapManager's current target to the
 * chosen stand and shows the location on the map that holds it, switching maps when needed. The
 * stored location is then converted back to picture pixels to check that it lands on the stand's
 * middle. Last, the camera feature is enabled and the QR button must replace the dialog with the
 * scanner fragment. Each step reads the latest dialog shown, so the dialog must be opened from the
 * menu first.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.LocationSelectionDialog;
import de.teldatix.android.eyeguidecf.fragments.QrScanFragment;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One's own position, set with the location dialog's wheels or its QR button. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

  @Test
  public void theWheelsSetTheOwnPositionAndTheQrButtonOpensTheScanner() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1");
    MapSteps.menu(activity, R.id.default_menu_location);
    LocationSelectionDialog dialog = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
    WheelView halls = dialog.findViewById(R.id.hall);
    WheelView stands = dialog.findViewById(R.id.stand);
    // this map's hall, its stands from the first
    assertEquals("A", MapSteps.wheelText(halls));
    assertEquals("A10", MapSteps.wheelText(stands));
    assertEquals(View.GONE, dialog.findViewById(R.id.cat).getVisibility());

    // Turning one item on moves the stand wheel from A10 to A12.
    MapSteps.turn(stands, 1);
    assertEquals("A12", MapSteps.wheelText(stands));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.idle();
    assertFalse(dialog.isShowing());
    // the position: the middle of stand A12 (picture 160..240, 40..120), shown on this map
    TouchImageView view = MapSteps.mapView(activity);
    // Stand A12 is map element E2, which MapDataTest resolves to place S2.
    assertEquals("S2", MapManager.getInstance().getCurrentTarget().getPlace().getId());
    assertTrue(view.isShowLocationOnMap());
    // Converted back into the 400 by 300 picture, the middle of 160..240 and 40..120 is (200, 80),
    // each coordinate checked within 2 pixels.
    android.graphics.Point at = view.getTileBitmapDrawable().getGpsArea().toPixel(view.getLocation(), 400, 300, 0f);
    assertEquals(200, at.x, 2);
    assertEquals(80, at.y, 2);

    // a stand of the other hall (the stand wheel keeps its place): its map opens, with the position
    MapSteps.menu(activity, R.id.default_menu_location);
    dialog = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
    assertEquals("A12", MapSteps.wheelText(dialog.findViewById(R.id.stand)));
    MapSteps.turn(dialog.findViewById(R.id.hall), 1);
    assertEquals("B10", MapSteps.wheelText(dialog.findViewById(R.id.stand)));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.idle();
    view = MapSteps.mapView(activity);
    // Place S9 lies on map 3, not on the map shown before, so confirming switches the map.
    assertEquals("3", view.getCurrentMapId());
    assertEquals("S9", MapManager.getInstance().getCurrentTarget().getPlace().getId());
    assertTrue(view.isShowLocationOnMap());

    // the QR button: the dialog closes and the scanner opens
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    MapSteps.menu(activity, R.id.default_menu_location);
    dialog = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
    Button qr = dialog.findViewById(R.id.dialog_location_selection_qrcode_bt);
    assertEquals(View.VISIBLE, qr.getVisibility());
    qr.performClick();
    AppHarness.idle();
    assertFalse(dialog.isShowing());
    assertTrue(AppHarness.visibleFragments(activity).toString(), AppHarness.visibleFragments(activity).stream()
        .anyMatch(f -> f instanceof QrScanFragment));
  }
}
