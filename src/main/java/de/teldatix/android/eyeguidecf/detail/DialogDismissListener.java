package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

/**
 * Forwards every dismissal of the dialog to the owner's listener.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final TalkDetailsFragment owner;

    DialogDismissListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.listener.onDialogDismissed();
    }
}
