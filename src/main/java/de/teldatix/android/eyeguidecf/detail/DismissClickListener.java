/*
 * Dialog button handler tied to a talk details fragment; a click runs no code of its own, so any
 * closing is left to the dialog.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final TalkDetailsFragment owner;

    DismissClickListener(TalkDetailsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
