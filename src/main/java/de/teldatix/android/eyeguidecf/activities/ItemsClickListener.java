/*
 * Closes the dialog, then starts the update for the list given when the listener was built.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import java.util.List;

class ItemsClickListener implements DialogInterface.OnClickListener {
    final StartActivity starter;
    final List items;

    ItemsClickListener(StartActivity starter, List items) {
        this.starter = starter;
        this.items = items;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        starter.startUpdate(this.items);
    }
}
