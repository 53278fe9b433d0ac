/*
 * A dialog button handler with no action of its own, so a click has only the dialog's built-in
 * effect.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class SilentDialogListener implements DialogInterface.OnClickListener {
    final WebViewClientImpl fragment;

    SilentDialogListener(WebViewClientImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
