/*
 * Dialog button handler bound to a talk details fragment; its click runs no code, so the dialog's
 * default button behaviour applies.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final TalkDetailsFragment owner;

    IgnoreClickListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
