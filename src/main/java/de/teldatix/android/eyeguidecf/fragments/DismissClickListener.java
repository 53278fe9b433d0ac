/*
 * Dialog button handler for the map fragment whose only action is to dismiss the dialog that was
 * clicked.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{

    final MapFragment owner;

    DismissClickListener(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
