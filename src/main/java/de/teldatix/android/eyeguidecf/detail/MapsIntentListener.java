/*
 * Dialog button handler that asks an installed app to show a stored address on a map and then
 * closes the dialog.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

class MapsIntentListener implements DialogInterface.OnClickListener {

    final BaseDetailFragment fragment;
    final String address;
    final AlertDialog.Builder dialogBuilder;

    MapsIntentListener(final BaseDetailFragment fragment, final String address, final AlertDialog.Builder dialogBuilder) {
        this.fragment = fragment;
        this.address = address;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The address is percent-encoded into a geo query with a 0,0 anchor, so "Main St 1"
        // becomes "geo:0,0?q=Main%20St%201".
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(address)));

        try {
            dialogBuilder.getContext().startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(),
                    R.string.google_maps_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
