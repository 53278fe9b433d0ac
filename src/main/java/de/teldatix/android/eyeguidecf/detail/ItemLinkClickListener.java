/*
 * Opens the item-id URI for the item given at construction through the exhibitor screen's listener
 * when the view is clicked.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class ItemLinkClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;
    private final Item item;

    ItemLinkClickListener(ExhibitorDetailsFragment owner, Item item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.itemIdUri(item.getId()));
    }
}
