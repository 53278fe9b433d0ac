/*
 * Dialog button handler whose onClick is empty, so pressing the button runs none of this
 * fragment's code.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{

    final MapFragment owner;

    NoOpClickListener(final MapFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
