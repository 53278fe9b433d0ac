/*
 * Dialog close listener that requests WRITE_EXTERNAL_STORAGE for an activity with code 5, the same
 * code the direct branch of PermissionUtils.requestStoragePermission uses.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

final class StorageRationaleListener implements ErrorMessageDialog.CloseListener {
    final AppCompatActivity activity;

    StorageRationaleListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }
}
