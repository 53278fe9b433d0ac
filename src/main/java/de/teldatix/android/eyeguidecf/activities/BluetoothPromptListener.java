/*
 * Yes-handler of the beacon prompt: it records the opt-in, starts the BLE service if Bluetooth is
 * on, and otherwise asks to enable Bluetooth only while EgBeaconManager.isEventActiveOrYesterday()
 * holds. It also asks for coarse location access when that is missing.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.beacon.EgBeaconManager;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;

class BluetoothPromptListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity activity;

    BluetoothPromptListener(BaseDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EyeGuideCFApp.getInstance().putBooleanPref("bleServiceEnabled", true);
        AnalyticsTracker.getInstance().trackBeaconPermission(true);
        if(EyeGuideCFApp.getInstance().isBluetoothEnabled()) {
            // start BLE service
            EyeGuideCFApp.getInstance().startBleService();
        } else {
            // Bluetooth is off: ask the user to enable it
            if (EgBeaconManager.isEventActiveOrYesterday()) {
                // Uses request code 1, so cancelling the request shows BaseDialogActivity's
                // Bluetooth-disabled notice.
                activity.requestBluetoothEnable();
            }
        }
        // also request the coarse location permission if not granted yet
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 4 identifies this permission request in the activity's permission
            // result.
            PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 4);
        }
    }
}
