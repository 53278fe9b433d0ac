/*
 * Cancel handler for the contact request dialog; it does nothing, so the dialog just closes and no
 * request is sent.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class NoOpContactDialogListener implements DialogInterface.OnClickListener {
    final ContactRequestDialogListener owner;

    NoOpContactDialogListener(ContactRequestDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* do nothing */
    }
}
