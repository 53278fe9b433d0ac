/*
 * Dialog button handler for the QR scan fragment whose only action is to dismiss the dialog,
 * whatever button index it receives.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class DismissButtonListener implements DialogInterface.OnClickListener
{

    final QrScanFragment owner;

    DismissButtonListener(final QrScanFragment owner)
    {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
