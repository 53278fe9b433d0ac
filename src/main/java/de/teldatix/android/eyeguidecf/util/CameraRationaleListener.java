/*
 * Dialog close listener that, once the camera rationale message is dismissed, asks the host
 * fragment for the camera permission.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

final class CameraRationaleListener implements ErrorMessageDialog.CloseListener {
    final PermissionResultFragment host;

    CameraRationaleListener(PermissionResultFragment host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        // Code 3 is the same one requestCameraPermission uses for its direct request.
        host.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
    }
}
