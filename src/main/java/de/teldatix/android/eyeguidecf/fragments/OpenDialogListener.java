/*
 * The "more info" button of the "not unlocked" dialog. It asks the fragment's host to open
 * UriFactory.innovationGuideUri().
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class OpenDialogListener implements DialogInterface.OnClickListener {
    final BaseFragment2 fragment;

    OpenDialogListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.listener.openUri(UriFactory.innovationGuideUri());
    }
}
