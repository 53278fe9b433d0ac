/*
 * Dialog button handler that records the beacon permission as refused in analytics and stores
 * false under the bleServiceEnabled preference. It does not close the dialog itself.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

class DisableBleClickListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;
    DisableBleClickListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().trackBeaconPermission(false);
        EyeGuideCFApp.getInstance().putBooleanPref("bleServiceEnabled", false);
    }
}
