package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

/**
 * Runs when the calendar rationale dialog closes and requests read and write calendar under the
 * caller's code.
 */
final class CalendarPermissionListener implements ErrorMessageDialog.CloseListener {
    final PermissionResultFragment host;
    final int requestCode;

    CalendarPermissionListener(PermissionResultFragment host, int requestCode) {
        this.host = host;
        this.requestCode = requestCode;
    }

    @Override
    public void onClose() {
        host.requestPermissions(new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        }, requestCode);
    }
}
