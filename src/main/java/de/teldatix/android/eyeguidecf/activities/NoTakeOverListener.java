/*
 * Handles the "no take over" button of the favourite takeover dialog. It backs up the favourites
 * database, closes the dialog, and then goes on to the notification permission check.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;

class NoTakeOverListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    NoTakeOverListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        FavouritesDatabase.backupDatabase();
        dialog.dismiss();

        activity.checkNotificationPermission();
    }
}
