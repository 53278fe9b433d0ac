/*
 * Dialog button listener that dismisses the dialog, starts StartActivity from the given activity
 * with the auto-update extra set to "1", and then finishes that activity.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;

class StartActivityClickListener implements DialogInterface.OnClickListener {
    final FavoritesFragment favoritesFragment;
    final BaseDialogActivity activity;

    StartActivityClickListener(FavoritesFragment favoritesFragment, BaseDialogActivity activity) {
        this.favoritesFragment = favoritesFragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        final Intent intent = new Intent(activity, StartActivity.class);
        intent.putExtra("EyeGuideCFActivity.EXTRA_AUTO_UPDATE", "1");
        activity.startActivity(intent);
        // Finishing after startActivity leaves StartActivity in place of the current screen
        // instead of stacking it on top.
        activity.finish();
    }
}
