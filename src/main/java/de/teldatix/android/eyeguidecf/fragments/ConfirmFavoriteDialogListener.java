package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

/**
 * The "delete note?" answer yes: stores the note of guideNote, or else of savedNote, as empty
 * text, which deletes it, and goes back.
 */
class ConfirmFavoriteDialogListener implements DialogInterface.OnClickListener {
    final NoteEditFragment owner;

    ConfirmFavoriteDialogListener(NoteEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.dismissSplash();

        owner.noteText.setText("");
        owner.persistNote(owner.noteText);
        owner.listener.handleBack();
    }
}
