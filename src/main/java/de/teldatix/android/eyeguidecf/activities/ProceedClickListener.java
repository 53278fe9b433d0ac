/*
 * On a tap, closes the dialog, opens the app's store listing, and then finishes the activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class ProceedClickListener implements DialogInterface.OnClickListener {
    final StartActivity starter;
    final StartActivity activity;

    ProceedClickListener(StartActivity starter, StartActivity activity) {
        this.starter = starter;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // go to Play Store
        starter.openStoreListing();
        activity.finish();
    }
}
