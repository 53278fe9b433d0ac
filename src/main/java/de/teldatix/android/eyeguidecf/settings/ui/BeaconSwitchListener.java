/*
 * Reacts to the beacon switch on the common settings page by storing its state as the
 * bleServiceEnabled preference before touching the service. Turning it off stops the BLE service.
 * Turning it on starts the service if Bluetooth is enabled, or otherwise asks the hosting activity
 * to enable Bluetooth. It also requests coarse location permission when that is not yet granted.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;

class BeaconSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final CommonSettingsView owner;

    BeaconSwitchListener(CommonSettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EyeGuideCFApp.getInstance().putBooleanPref(
                "bleServiceEnabled", isChecked);
        if (isChecked) {
            if (EyeGuideCFApp.getInstance().isBluetoothEnabled()) {
                EyeGuideCFApp.getInstance().startBleService();
            } else {
                ((BaseDialogActivity) owner.getContext()).requestBluetoothEnable();
            }
            // Both casts assume the view was built with a BaseDialogActivity as its context. The
            // permission check runs whether or not Bluetooth was already on, and passes request
            // code 4 unchanged.
            if(ContextCompat.checkSelfPermission(owner.getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission((BaseDialogActivity) owner.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        4);
            }
        } else {
            EyeGuideCFApp.getInstance().stopBleService();
        }
    }
}
