/*
 * Passed as the second listener of the update confirmation dialog. It closes the dialog and goes
 * on through checkFavorites without starting the offered update.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity host;

    RetryClickListener(StartActivity activity, StartActivity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.checkFavorites();
    }
}
