/*
 * Dialog close listener that, after a rationale message is dismissed, logs a line and then asks
 * the system for one given permission on behalf of an activity, under the request code it was
 * built with.
 */
package de.teldatix.android.eyeguidecf.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

final class PermissionRationaleListener implements ErrorMessageDialog.CloseListener {
    final String permission;
    final int requestCode;
    final AppCompatActivity activity;

    PermissionRationaleListener(String permission, int requestCode, AppCompatActivity activity) {
        this.permission = permission;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public void onClose() {
        // The added "after rationale" tells this request apart in the log from the direct one that
        // PermissionUtils.requestPermission logs.
        AppLogger.logInfo(new StringBuilder().append("requesting permission ").append(permission).append(" with code ").append(requestCode).append(" after rationale").toString());
        ActivityCompat.requestPermissions(activity,
                new String[]{permission}, requestCode);
    }
}
