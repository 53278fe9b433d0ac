/*
 * Dialog button handler for the QR scan fragment; a press dismisses the dialog and does nothing
 * more, whatever the button index.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class DismissNegativeListener implements DialogInterface.OnClickListener
{

    final QrScanFragment owner;

    DismissNegativeListener(final QrScanFragment owner)
    {
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
