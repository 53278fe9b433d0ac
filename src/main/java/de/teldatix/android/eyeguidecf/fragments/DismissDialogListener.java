/*
 * On a button click, asks the note fragment's host to close the fragment's current dialog.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final NoteEditFragment owner;

    DismissDialogListener(NoteEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismissSplash();
    }
}
