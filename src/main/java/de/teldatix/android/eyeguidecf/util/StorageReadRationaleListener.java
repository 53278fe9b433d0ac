/*
 * Dialog close listener that asks the host fragment for READ_EXTERNAL_STORAGE with code 6,
 * matching the direct request in PermissionUtils.requestStorageReadPermission.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

final class StorageReadRationaleListener implements ErrorMessageDialog.CloseListener {
    final PermissionResultFragment host;

    StorageReadRationaleListener(PermissionResultFragment host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        host.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
    }
}
