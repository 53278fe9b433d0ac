/*
 * Click handler that opens a firm's detail screen: each tap builds an item-id URI from the firm's
 * key with UriFactory.itemIdUri and passes it to the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class OfferClickListener implements View.OnClickListener {
    final ProductDetailsFragment holder;
    final Firm offer;

    OfferClickListener(ProductDetailsFragment holder, Firm offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        holder.listener.openUri(UriFactory.itemIdUri(offer.getKey()));
    }
}
