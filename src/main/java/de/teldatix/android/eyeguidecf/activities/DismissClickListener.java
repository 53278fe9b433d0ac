/*
 * Only closes the dialog; the activity passed in is not used.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    DismissClickListener(StartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
