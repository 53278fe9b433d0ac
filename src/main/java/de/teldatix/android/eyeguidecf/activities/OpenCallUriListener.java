/*
 * Dialog button handler that reads the Uri stored under callUri in the given arguments, hands it
 * to the host's onUriReceived, and then dismisses the host's dialog; a missing entry passes null.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

class OpenCallUriListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;
    final Bundle args;

    OpenCallUriListener(BaseDialogActivity host, Bundle args) {
        this.host = host;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = (Uri) args
                .getParcelable("callUri");
        host.onUriReceived(uri);
        host.dismissDialog();
    }
}
