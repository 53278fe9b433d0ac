/*
 * Dialog button handler that cancels the clicked dialog; unlike a plain dismiss, cancelling also
 * fires any cancel listener registered on that dialog.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final BaseDetailFragment owner;

    CancelDialogClickListener(BaseDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
