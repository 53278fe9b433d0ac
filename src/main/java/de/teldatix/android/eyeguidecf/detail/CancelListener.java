/*
 * Closes the owner's splash whenever the dialog is cancelled, either by the back key or by a call
 * to cancel().
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    private final ExhibitorDetailsFragment owner;

    CancelListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.dismissSplash();
    }
}
