/*
 * Dialog button handler for StartActivity that dismisses the dialog without touching favourites,
 * then moves on to the notification permission check.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class DismissStartListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    DismissStartListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.checkNotificationPermission();
    }
}
