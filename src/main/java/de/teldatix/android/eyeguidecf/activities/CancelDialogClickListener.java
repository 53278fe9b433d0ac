/*
 * Dialog button handler that cancels the dialog, which fires any cancel listener set on it instead
 * of only dismissing it.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;

    CancelDialogClickListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
