/*
 * Uses the owner's listener to go back, and since a cancel also ends in a dismissal, this runs on
 * either way of closing.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

/**
 * Goes back when the dialog is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final TalkDetailsFragment owner;

    DialogDismissListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.listener.handleBack();
    }
}
