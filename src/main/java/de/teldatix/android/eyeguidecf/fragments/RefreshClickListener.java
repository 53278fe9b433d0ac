/*
 * Click handler that calls MapManager.moveNext on every click, whichever view fired it.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

import de.teldatix.android.eyeguidecf.db.MapManager;

class RefreshClickListener implements View.OnClickListener
{

    final MapFragment owner;

    RefreshClickListener(final MapFragment owner) { this.owner = owner; }

    @Override public void onClick(final View v)
    {
        MapManager.getInstance().moveNext();
    }
}
