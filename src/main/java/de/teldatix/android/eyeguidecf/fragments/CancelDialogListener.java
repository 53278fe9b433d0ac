/*
 * Cancels the dialog whose button was clicked, which also triggers the dialog's cancel listener if
 * one is set.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final WebViewClientImpl fragment;

    CancelDialogListener(WebViewClientImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
