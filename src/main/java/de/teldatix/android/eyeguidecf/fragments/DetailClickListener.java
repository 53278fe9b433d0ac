/*
 * Click handler for a detail control on the map slide. It closes the slide, looks up the stand for
 * the stored id, makes it the map target and refreshes the shown location. It then opens the
 * stand's page only when that stand differs from the fragment's current booth.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class DetailClickListener implements View.OnClickListener
{

    final MapFragment owner;
    final String id;

    DetailClickListener(final MapFragment owner, final String id)
    {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(final View v)
    {
        owner.hideSlide();
        // The id must resolve to a stand, because the result is dereferenced with no check.
        final Stand targetStand = FeatureFlags.INSTANCE.findStand(this.id);
        final String standId = targetStand.getId();
        final String standTitle = targetStand.getName();
        if (MapManager.getInstance().hasRoute()) {
            owner.showPoiList();
        }
        // highlight current point of interest
        MapManager.getInstance().showTarget(this.id);
        owner.updateLocation();
        // currentBooth must be set here, since its id is read directly.
        if (!owner.currentBooth.getId().equals(standId)) {
            owner.listener.openUri(UriFactory.standUri(standId, standTitle));
        }
    }
}
