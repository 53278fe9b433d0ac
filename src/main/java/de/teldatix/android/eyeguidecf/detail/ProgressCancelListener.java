/*
 * Cancel listener that closes the owning fragment's splash whenever the dialog is cancelled, for
 * example by the back key or a cancel() call.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final BaseDetailFragment owner;

    ProgressCancelListener(BaseDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.dismissSplash();
    }
}
