/*
 * Button handler for the e-mail confirmation dialog shown after a login; it reloads matchmaking,
 * passing true to reloadMatchmaking.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final RegistrationCallback owner;

    RetryDialogListener(RegistrationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.reloadMatchmaking(true);
    }
}
