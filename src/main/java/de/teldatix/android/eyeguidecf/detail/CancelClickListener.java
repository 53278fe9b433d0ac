/*
 * Cancels the dialog whose button was clicked.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    CancelClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss() means any cancel listener registered on the dialog also
        // runs.
        dialog.cancel();
    }
}
