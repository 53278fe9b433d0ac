/*
 * Opens the item-id URI for the company given at construction through the talk screen's listener
 * when the view is clicked.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class UriClickListener implements View.OnClickListener {
    private final TalkDetailsFragment owner;
    private final Firm company;

    UriClickListener(TalkDetailsFragment owner, Firm company) {
        this.owner = owner;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        // The company's item id is read at click time, not at construction.
        Uri uri = UriFactory.itemIdUri(company.getItemId());
        owner.listener.openUri(uri);
    }
}
