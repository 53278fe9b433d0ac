/*
 * Cancel handler for map fragment dialogs: when a dialog is cancelled, for example by a back
 * press, it also calls dismiss on it.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener
{

    final MapFragment owner;

    DismissOnCancelListener(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override public void onCancel(final DialogInterface dialog)
    {
        dialog.dismiss();
    }
}
