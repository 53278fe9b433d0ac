package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.offers.model.Company2;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class OfferClickListener implements View.OnClickListener {
    final ProductDetailsFragment holder;
    final Company2 offer;

    OfferClickListener(ProductDetailsFragment holder, Company2 offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        // Navigates to the offer via an item-id URI built from its key.
        holder.listener.openUri(UriFactory.itemIdUri(offer.getKey()));
    }
}
