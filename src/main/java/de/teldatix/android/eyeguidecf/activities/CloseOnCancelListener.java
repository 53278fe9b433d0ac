/*
 * When the dialog is cancelled, for example by back press or a cancel button, this asks the host
 * to dismiss its dialog.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CloseOnCancelListener implements DialogInterface.OnCancelListener {
    final BaseDialogActivity host;
    CloseOnCancelListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.dismissDialog();
    }
}
