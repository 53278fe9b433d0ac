/*
 * Once the dialog is shown and its buttons exist, routes both buttons to the dialog's own onClick
 * instead of the AlertDialog handlers, so clicks no longer dismiss automatically.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.content.DialogInterface;

class LocationDialogShowListener implements DialogInterface.OnShowListener {
	final LocationSelectionDialog dialog;

	LocationDialogShowListener(LocationSelectionDialog locationSelectionDialog) {
		dialog = locationSelectionDialog;
	}

	@Override
	public void onShow(DialogInterface arg) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(dialog);
	}
}
