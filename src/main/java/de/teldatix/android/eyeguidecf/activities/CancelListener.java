/*
 * Continues the start flow when the favourite takeover dialog is cancelled, by asking the activity
 * to run its notification permission check.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final StartActivity activity;

    CancelListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.checkNotificationPermission();
    }
}
