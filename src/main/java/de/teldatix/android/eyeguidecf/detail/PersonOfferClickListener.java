/*
 * Opens the detail page of one company from a person's company row, building an item URI from the
 * company's key and passing it to the owner fragment's listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * A company row of a person: opens the company's detail page.
 */
class PersonOfferClickListener implements View.OnClickListener {
    private final PersonDetailsFragment owner;
    private final Firm offer;

    PersonOfferClickListener(PersonDetailsFragment owner, Firm offer) {
        this.owner = owner;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.itemIdUri(offer.getKey()));
    }
}
