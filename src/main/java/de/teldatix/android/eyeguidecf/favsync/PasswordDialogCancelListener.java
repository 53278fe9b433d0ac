/*
 * Handles the sync dialog's cancel button by only dismissing the dialog the click came from.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.content.DialogInterface;

class PasswordDialogCancelListener implements DialogInterface.OnClickListener {
	final FavouriteSyncDialog owner;

	PasswordDialogCancelListener(FavouriteSyncDialog favouriteSyncDialog) {
		owner = favouriteSyncDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
