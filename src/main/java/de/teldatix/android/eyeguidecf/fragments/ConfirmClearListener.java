/*
 * Dialog button handler that flags a pending reload in MapManager, makes the given stand the
 * destination and then reopens the map fragment's location dialog.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

class ConfirmClearListener implements DialogInterface.OnClickListener
{

    final MapFragment owner;
    final Stand stand;

    ConfirmClearListener(final MapFragment owner, final Stand stand) {
        this.owner = owner;
        this.stand = stand;
    }

    @Override public void onClick(final DialogInterface dialog, final int which)
    {
        MapManager.getInstance().requestReload();
        // The item is null because only the stand's id is known here.
        MapManager.getInstance().setDestination(stand.getId(), null);
        owner.showLocationDialog();
    }
}
