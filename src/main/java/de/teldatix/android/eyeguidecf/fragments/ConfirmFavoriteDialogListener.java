package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.data.manager.FavoritesManager;

/**
 * Saves the favorite from guideNote when present, otherwise from savedNote, which must then be
 * non-null. Then it persists the text and goes back.
 */
class ConfirmFavoriteDialogListener implements DialogInterface.OnClickListener {
    final NoteEditFragment owner;

    ConfirmFavoriteDialogListener(NoteEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.dismissSplash();

        if (owner.guideNote != null)
            FavoritesManager.getInstance().addFavorite(owner.guideNote.getId(), owner.guideNote.getGroup().getKey(), owner.guideNote.getTitle(), "");
        else
            FavoritesManager.getInstance().addFavorite(owner.savedNote.getId(), owner.savedNote.getKey(), owner.savedNote.getTitle(), "");

        owner.persistNote(owner.noteText);
        owner.listener.handleBack();
    }
}
