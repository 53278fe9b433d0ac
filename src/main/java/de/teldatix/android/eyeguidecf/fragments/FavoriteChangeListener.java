package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.adapter.PoiListAdapter;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Keeps the marker set and the map fragment's uri in step when a favorite is toggled, with the
 * marker's type id as the type.
 */
class FavoriteChangeListener implements PoiListAdapter.OnFavoriteChangedListener {
    final MapFragment owner;

    FavoriteChangeListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFavoriteChanged(MapMarker item, boolean isChecked) {
        if (isChecked) {
            MapManager.getInstance().addMarker(item);
            owner.uri = UriFactory.addType(owner.uri, String.valueOf(item.getTypeId()));
        } else {
            MapManager.getInstance().removeMarker(item);
            owner.uri = UriFactory.removeType(owner.uri, String.valueOf(item.getTypeId()));
        }
        // The refresh runs after both the marker set and the uri are updated, so the map shows the
        // new state.
        owner.refreshMap();
    }
}
