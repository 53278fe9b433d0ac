/*
 * Opens the item-id URI for the exhibitor's linked id, read from the owner's exhibitor at click
 * time.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class OpenLinkClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    OpenLinkClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.itemIdUri(owner.exhibitor.getLinkedId()));
    }
}
