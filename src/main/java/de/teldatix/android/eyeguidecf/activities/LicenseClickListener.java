/*
 * On a tap, closes the dialog and checks for content updates when a network is available; without
 * a network it goes straight to the favorites check.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.PackCallback.ListCallback;

class LicenseClickListener implements DialogInterface.OnClickListener {
    final StartActivity starter;
    final StartActivity activity;

    LicenseClickListener(StartActivity starter, StartActivity activity) {
        this.starter = starter;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
            // check for update only if network is available
            EyeGuideCFApp.getInstance().getContentManager().addCheckListener((ListCallback) activity);
        } else {
            // no network: continue with the favorites check
            starter.checkFavorites();
        }
    }
}
