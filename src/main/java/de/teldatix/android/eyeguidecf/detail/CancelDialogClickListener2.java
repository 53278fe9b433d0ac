/*
 * Button handler for the talk screen that cancels the dialog it belongs to.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CancelDialogClickListener2 implements DialogInterface.OnClickListener {
    private final TalkDetailsFragment owner;

    CancelDialogClickListener2(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling, unlike dismissing, also fires the dialog's OnCancelListener if one is set.
        dialog.cancel();
    }
}
