/*
 * Cancel listener that routes a cancelled dialog to the host's dismissDialog, so cancelling ends
 * the same way as closing.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CloseOnDismissCancelListener implements DialogInterface.OnCancelListener {
    final BaseDialogActivity host;

    CloseOnDismissCancelListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.dismissDialog();
    }
}
