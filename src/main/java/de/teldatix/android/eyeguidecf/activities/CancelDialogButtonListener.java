/*
 * Dialog button handler that cancels the dialog rather than dismissing it, so an OnCancelListener
 * registered on that dialog is triggered.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CancelDialogButtonListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;

    CancelDialogButtonListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
