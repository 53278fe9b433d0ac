/*
 * Dialog button handler that, for every button index, closes through the host's dismissDialog
 * instead of the DialogInterface directly.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class CloseOnClickListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;

    CloseOnClickListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.dismissDialog();
    }
}
