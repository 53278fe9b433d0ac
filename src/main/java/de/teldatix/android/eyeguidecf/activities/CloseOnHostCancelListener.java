/*
 * On cancellation the host's dismissDialog is called, letting the host clean up its dialog however
 * the cancel was triggered.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CloseOnHostCancelListener implements DialogInterface.OnCancelListener {
    final BaseDialogActivity host;

    CloseOnHostCancelListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.dismissDialog();
    }
}
