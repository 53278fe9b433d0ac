/*
 * Opens the share URI built from the exhibitor's id, linked id and title, read from the owner at
 * click time.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class ShareClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    ShareClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.itemUri(owner.exhibitor.getExhibitorId(), owner.exhibitor.getLinkedId(), owner.exhibitor.getTitle()));
    }
}
