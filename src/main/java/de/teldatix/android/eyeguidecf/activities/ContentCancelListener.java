/*
 * When the dialog is cancelled, this only advances AdManager's nag; unlike the close listeners, it
 * does not call the host's dismissDialog.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.content.AdManager;

class ContentCancelListener implements DialogInterface.OnCancelListener {
    final BaseDialogActivity host;

    ContentCancelListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AdManager.getInstance().advanceNag();
    }
}
