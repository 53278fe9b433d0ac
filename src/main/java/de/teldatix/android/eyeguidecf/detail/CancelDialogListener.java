/*
 * Dialog button handler that cancels the dialog whichever button was pressed, which, unlike a
 * plain dismiss, also notifies the dialog's cancel listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final TalkDetailsFragment fragment;

    CancelDialogListener(final TalkDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
