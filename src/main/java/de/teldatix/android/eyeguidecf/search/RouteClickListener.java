/*
 * When clicked, it casts the bound item to a Firm. If MapManager already has a route, it refreshes
 * the map, and then it shows the first at-stand id as the target. Finally it opens, through the
 * fragment's host, the stand URI built from the root station and the firm's title. The listener
 * relies on the item being a Firm and on atStandIds being non-empty.
 */
package de.teldatix.android.eyeguidecf.search;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class RouteClickListener implements View.OnClickListener {
    final SearchResultsFragment fragment;
    final Item item;

    RouteClickListener(SearchResultsFragment fragment, Item item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Firm firm = (Firm) item;
        if(MapManager.getInstance().hasRoute())
            MapManager.getInstance().refresh();
        MapManager.getInstance().showTarget(fragment.atStandIds[0]);
        fragment.listener.getListener().openUri(
                UriFactory.standUri(MapManager.getInstance().getRootStation().getId(), firm.getTitle()));
    }
}
