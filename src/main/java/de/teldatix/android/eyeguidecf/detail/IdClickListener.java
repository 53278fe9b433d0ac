/*
 * Opens the card URI for the brand given at construction through the exhibitor screen's listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class IdClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;
    private final Brand item;

    IdClickListener(ExhibitorDetailsFragment owner, Brand item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The brand's id is read at click time, each time the view is clicked.
        owner.listener.openUri(UriFactory.cardUri(item.getId()));
    }
}
