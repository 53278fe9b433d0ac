/*
 * On OK, closes the current dialog and opens a new password dialog through the owning fragment's
 * activity, under the fragment tag "passworddialog".
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.content.DialogInterface;

class PasswordDialogOkListener implements DialogInterface.OnClickListener {

	final FavouriteSyncDialog owner;

	PasswordDialogOkListener(FavouriteSyncDialog favouriteSyncDialog) {
		owner = favouriteSyncDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SyncPasswordDialog pdlg = SyncPasswordDialog.newInstance();
		pdlg.show(owner.getActivity().getSupportFragmentManager(), "passworddialog");
	}
}
