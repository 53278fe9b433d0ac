/*
 * Turns any cancellation of the location dialog, including the negative button's cancel call, into
 * one onCancelled call on its bridge.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.content.DialogInterface;

class LocationDialogCancelListener implements DialogInterface.OnCancelListener {
	final LocationSelectionDialog dialog;

	LocationDialogCancelListener(LocationSelectionDialog locationSelectionDialog) {
		dialog = locationSelectionDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog.bridge.onCancelled();
	}
}
