/*
 * Dialog button handler for StartActivity that records the takeover counts in analytics, removes
 * each firm in favoriteConflicts from the favourites store, backs up the favourites database, then
 * closes the dialog and continues with the notification permission check.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.data.dao.FavouritesDao;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

class ConfirmStartListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ConfirmStartListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // ueberschreiben
        AnalyticsTracker.getInstance().trackCompanyTakeover(
                activity.favoriteConflicts.size(),
                activity.favoriteIds.size());
        // The offered firms become favourites before the old file is backed up.
        for (Firm firm : activity.favoriteConflicts) {
            FavouritesDao.getInstance().removeFirm(firm);
        }
        // The backup runs only after all removals, so it captures the favourites without the
        // conflicting firms.
        FavouritesDatabase.backupDatabase();
        dialog.dismiss();
        // Start-up continues only after the dialog has been dismissed.
        activity.checkNotificationPermission();
    }
}
