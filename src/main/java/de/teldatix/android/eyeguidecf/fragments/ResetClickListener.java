/*
 * Click handler that calls MapManager.movePrevious on every click; it is the counterpart of the
 * moveNext handler.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

import de.teldatix.android.eyeguidecf.db.MapManager;

class ResetClickListener implements View.OnClickListener
{

    final MapFragment owner;

    ResetClickListener(final MapFragment owner) { this.owner = owner; }

    @Override public void onClick(final View v) {
        MapManager.getInstance().movePrevious();
    }
}
