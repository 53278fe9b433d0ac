package de.teldatix.android.eyeguidecf.util;

import android.Manifest;

import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

/**
 * Runs when the contacts rationale dialog closes and requests read and write contacts under the
 * caller's code.
 */
final class ContactsPermissionListener implements ErrorMessageDialog.CloseListener {
    final PermissionResultFragment host;
    final int requestCode;

    ContactsPermissionListener(PermissionResultFragment host, int requestCode) {
        this.host = host;
        this.requestCode = requestCode;
    }

    @Override
    public void onClose() {
        host.requestPermissions(new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, requestCode);
    }
}
