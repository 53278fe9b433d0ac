/*
 * Builds a yes/no confirmation dialog through DialogFactory, with an empty title and the app's yes
 * and no strings as button labels, and makes it non-cancelable.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

public final class ConfirmDialogs {
	public static Dialog createConfirmDialog(final Context context,
											 final String message,
											 final OnClickListener positiveListener,
											 final OnClickListener negativeListener) {
		
		Dialog dialog = DialogFactory.createDialog(
				context,
				message,
				"",
				EyeGuideCFApp.getInstance().getString(R.string.yes_text),
				EyeGuideCFApp.getInstance().getString(R.string.no_text),
				positiveListener,
				negativeListener);
		
		// The back key cannot close it, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		
		return dialog;
	}
}
