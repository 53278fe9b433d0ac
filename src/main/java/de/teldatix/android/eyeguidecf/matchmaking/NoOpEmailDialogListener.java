/*
 * OK handler for the e-mail-not-confirmed notice; clicking it only closes the dialog.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class NoOpEmailDialogListener implements DialogInterface.OnClickListener {
    final EmailConfirmCallback owner;

    NoOpEmailDialogListener(EmailConfirmCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* do nothing */
    }
}
