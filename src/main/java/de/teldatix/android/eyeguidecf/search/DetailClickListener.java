/*
 * When clicked, it casts the bound item to a Firm and asks MapManager to reload the route. It then
 * sets the first at-stand id together with that firm as the destination. Finally it opens, through
 * the fragment's host, the stand URI built from the map's root station and the firm's title. The
 * listener relies on the item being a Firm and on atStandIds having at least one entry.
 */
package de.teldatix.android.eyeguidecf.search;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class DetailClickListener implements View.OnClickListener {
    final SearchResultsFragment fragment;
    final Item item;

    DetailClickListener(SearchResultsFragment fragment, Item item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Firm firm = (Firm) item;
        MapManager.getInstance().requestRouteReload();
        MapManager.getInstance().setDestination(fragment.atStandIds[0], firm);
        fragment.listener.getListener().openUri(
                UriFactory.standUri(MapManager.getInstance().getRootStation().getId(), firm.getTitle()));
    }
}
