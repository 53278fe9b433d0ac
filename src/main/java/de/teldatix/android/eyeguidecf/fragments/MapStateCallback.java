/*
 * Handles map view events for the map fragment. Restore, clear and flash-area events each cancel
 * the fragment's banner first. A restored map flashes the detail elements of the current booth
 * again, and tapped flash areas are passed to the fragment. Crossing the zoom threshold switches
 * the point-of-interest list state.
 */
package de.teldatix.android.eyeguidecf.fragments;

import androidx.core.content.ContextCompat;

import app.geo.PolygonArea;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElementQuery;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageListenerAdapter;

import java.util.ArrayList;
import java.util.List;

class MapStateCallback extends TouchImageListenerAdapter
{

    final MapFragment owner;

    MapStateCallback(final MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapRestored()
    {
        super.onMapRestored();
        owner.cancelBanner();
        // Queries DETAIL content for the current booth; the double cast depends on that query
        // returning only MapElement objects.
        final ArrayList<Item> details = new MapElementQuery(owner.currentBooth.getId()).execute(ContentKind.DETAIL);
        final ArrayList<MapElement> filtered = new ArrayList<MapElement>();
        for (final MapElement el : (ArrayList<MapElement>) (ArrayList) details) {
            // Elements with a custom type are left out, so only plain detail elements flash in
            // map_highlight_color.
            if (!el.hasCustomType()) {
                filtered.add(el);
            }
        }
        owner.mapView.setFlashAreas(owner.toMarkers(filtered, null, false), ContextCompat.getColor(owner.getContext(), R.color.map_highlight_color));
    }

    @Override
    public void onMapCleared()
    {
        super.onMapCleared();
        owner.cancelBanner();
    }

    @Override
    public void onFlashAreasChanged(final List<PolygonArea> areas)
    {
        owner.cancelBanner();
        owner.handleTappedMarkers(areas);
    }

    @Override
    public void onZoomThresholdChanged(final boolean crossedUpwards)
    {
		// The list state is always the inverse of crossedUpwards: crossing the threshold upwards
		// turns it off, and crossing back turns it on.
		if (crossedUpwards) {
			owner.setPoiListState(false);
        } else {
			owner.setPoiListState(true);
        }
    }
}
