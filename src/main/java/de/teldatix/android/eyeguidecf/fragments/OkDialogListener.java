/*
 * The OK button of the "not unlocked" dialog. It does nothing itself, so the click only closes the
 * dialog.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {
    final BaseFragment2 fragment;

    OkDialogListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
