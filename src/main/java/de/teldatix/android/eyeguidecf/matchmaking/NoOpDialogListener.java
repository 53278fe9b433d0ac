/*
 * OK handler for the registration-complete notice; it does nothing beyond letting the dialog
 * close.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final RegistrationCallback owner;

    NoOpDialogListener(RegistrationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int ignored) {
        /* do nothing */
    }
}
