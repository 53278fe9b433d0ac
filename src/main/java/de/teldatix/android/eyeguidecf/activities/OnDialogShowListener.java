/*
 * Calls the host's onSetup each time the dialog reports that it has been shown, rather than when
 * the dialog is built.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class OnDialogShowListener implements DialogInterface.OnShowListener {
    final BaseDialogActivity host;

    OnDialogShowListener(BaseDialogActivity host) {
        this.host = host;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        host.onSetup();
    }
}
