/*
 * On dismissal, the host's onSkip runs first and its dismissDialog second, in that order.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class DismissRefreshListener implements DialogInterface.OnDismissListener {
    final BaseDialogActivity host;

    DismissRefreshListener(BaseDialogActivity host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        host.onSkip();
        host.dismissDialog();
    }
}
