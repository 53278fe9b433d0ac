/*
 * When the location dialog is dismissed, it drops the fragment's reference to that dialog and
 * cancels the route MapManager is running. Dismissal covers both a confirmed and a cancelled
 * dialog.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.db.MapManager;

class DialogDismissReset implements DialogInterface.OnDismissListener
{

    final MapFragment owner;

    DialogDismissReset(final MapFragment owner) { this.owner = owner; }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.locationDialog = null;
        MapManager.getInstance().cancelRunningRoute();
    }
}
