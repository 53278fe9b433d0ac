/*
 * Dialog button handler that closes the dialog by dismissing it, whichever button was pressed,
 * without notifying a cancel listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final BaseDetailFragment fragment;

    DismissDialogListener(final BaseDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
