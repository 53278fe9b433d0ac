/*
 * Forwards a click on the error dialog's OK button to the owning dialog's close listener, and does
 * nothing when none is set.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	final ErrorMessageDialog owner;

	ErrorDialogOkListener(ErrorMessageDialog errorMessageDialog) {
		owner = errorMessageDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.closeListener != null) {
			owner.closeListener.onClose();
		}
	}
}
