/*
 * Supplies empty bodies for the hotspot, clear, restore, click, move and zoom callbacks of
 * TouchImageView.MapListener, so subclasses override only the ones they need.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import app.geo.GeoZone;

public abstract class TouchImageListenerAdapter implements TouchImageView.MapListener {

    @Override
    public void onHotspotSelected(GeoZone zone) {
    }

    @Override
    public void onMapCleared() {
    }

    @Override
    public void onMapRestored() {
    }

    @Override
    public void onMapClicked() {
    }

    @Override
    public void onMapMoved() {
    }

    @Override
    public void onZoomChanged(boolean zoomedIn) {
    }
}
