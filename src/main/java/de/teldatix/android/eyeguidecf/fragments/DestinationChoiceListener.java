/*
 * Handles a tap in a list dialog of Karte entries. The tapped index selects the entry, and the
 * entry's id and title build a stand URI. The map fragment adds its mode and type parameters to
 * that URI and opens it through its listener.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

class DestinationChoiceListener implements DialogInterface.OnClickListener
{

    final MapFragment owner;
    final List<Karte> items;

    DestinationChoiceListener(final MapFragment owner, final List<Karte> items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        Uri destUri = UriFactory.standUri(items.get(which).getId(), items.get(which).getTitle());
        // The dialog is already dismissed at this point, so a null URI from UriFactory closes it
        // without opening anything.
        if (destUri != null) {
            destUri = owner.appendModeParameter(destUri);
            destUri = owner.appendTypes(destUri);
            owner.listener.openUri(destUri);
        }
    }
}
