/*
 * Click handler that makes a stored item the route destination. When MapManager already knows the
 * current place, it shows progress and starts the route at once. Otherwise it flags a pending
 * reload and opens the location dialog, where LocationDialogCallback starts the route once a
 * location is chosen.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

class SelectItemClickListener implements View.OnClickListener
{

    final MapFragment owner;
    final String id;
    final Item item;

    SelectItemClickListener(final MapFragment owner, final String id, final Item item)
    {
        this.owner = owner;
        this.id = id;
        this.item = item;
    }

    @Override public void onClick(final View v)
    {
        owner.hideSlide();
        // start calculating path
        if((MapManager.getInstance().getCurrentTarget()!=null)&&(MapManager.getInstance().getCurrentTarget().getPlace()!=null)) {
            owner.showProgress();
            // The destination is set before startRoute so the route is computed toward this item.
            MapManager.getInstance().setDestination(this.id, this.item);
            MapManager.getInstance().startRoute();
        } else {
            // we have no current position, ask the user where he is located
            MapManager.getInstance().requestReload();
            MapManager.getInstance().setDestination(this.id, this.item);
            owner.showLocationDialog();
        }
    }
}
