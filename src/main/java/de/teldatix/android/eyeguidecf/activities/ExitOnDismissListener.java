/*
 * On dismiss, ends the app. Without an app instance it first stores the application class name in
 * the prefDebug preferences; otherwise it can first open the uninstall screen for this package.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    final StartActivity activity;
    final boolean uninstallRequested;

    ExitOnDismissListener(StartActivity activity, boolean uninstallRequested) {
        this.activity = activity;
        this.uninstallRequested = uninstallRequested;
    }

    @SuppressLint("ApplySharedPref")
    public void onDismiss(DialogInterface dialog) {
        if (EyeGuideCFApp.getInstance() == null) {
            // commit writes synchronously, so the value reaches storage before System.exit below
            // ends the process.
            SharedPreferences.Editor editor = activity.getApplication().getSharedPreferences("prefDebug", Context.MODE_PRIVATE).edit();
            editor.putString("className", activity.getApplication().getClass().getCanonicalName()).commit();
        } else {
            // The uninstall screen is started just before this process exits, so the system shows
            // it on its own.
            if (uninstallRequested) {
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                uninstallIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(uninstallIntent);
            }
        }
        activity.finish();
        // Ends the whole process, not just the activity, in both branches.
        System.exit(0);
    }
}
