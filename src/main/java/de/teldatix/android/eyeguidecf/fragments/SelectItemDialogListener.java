/*
 * Passes the url captured when the dialog was built to the fragment's notifyUrl when the button is
 * clicked.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class SelectItemDialogListener implements DialogInterface.OnClickListener {
    final WebViewClientImpl fragment;
    final String url;

    SelectItemDialogListener(WebViewClientImpl fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.notifyUrl(url);
    }
}
