/*
 * Toggles the POI list on click: it slides the list away when it is visible and shows the POI
 * slide otherwise.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MapFragment owner;

    ToggleClickListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isPoiListVisible()) {
            owner.slidePoiList(true);
        } else {
            owner.showPoiSlide();
        }
    }
}
