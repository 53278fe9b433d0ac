/*
 * Opens a route URI built from the exhibitor's stand key and title plus the owner's current search
 * term, all read at click time.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class RouteClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    RouteClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Uri uri = UriFactory.stringDataUri(owner.exhibitor.getStandKey(), owner.exhibitor.getTitle(), owner.searchTerm);
        owner.listener.openUri(uri);
    }
}
