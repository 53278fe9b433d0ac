/*
 * Dialog close listener that asks the host fragment for WRITE_EXTERNAL_STORAGE with code 5,
 * matching the direct request in PermissionUtils.requestStorageWritePermission.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

final class StorageWriteRationaleListener implements ErrorMessageDialog.CloseListener {
    final PermissionResultFragment host;

    StorageWriteRationaleListener(PermissionResultFragment host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        host.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }
}
