/*
 * Once the password dialog is shown, points both of its buttons at the owning SyncPasswordDialog's
 * onClick, which replaces the AlertDialog's default click handling.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SyncDialogShowListener implements DialogInterface.OnShowListener {
    final SyncPasswordDialog owner;

    SyncDialogShowListener(final SyncPasswordDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(owner);
        owner.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(owner);
    }
}
