/*
 * Button handler that closes the talk screen's splash through the owner; it does not call cancel
 * or dismiss on the dialog.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
    private final TalkDetailsFragment owner;

    CloseDialogClickListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.dismissSplash();
    }
}
