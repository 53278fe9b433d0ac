/*
 * Creates the market update prompt from fixed message, title and button string resources, passing
 * the caller's yes and no listeners through DialogFactory without a dismiss listener.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import de.teldatix.android.eyeguidecf.ewes.R;

/**
 * dialogs displayed when updating via market
 * 
 */
public final class MarketUpdateDialogs {
	public static Dialog createMarketUpdateDialog(final Context context,
												  final OnClickListener positiveListener,
												  final OnClickListener negativeListener) {
		Dialog dialog = DialogFactory.createDialogFromResources(context,
																R.string.market_update_dialog_message,
																R.string.market_update_dialog_title,
																R.string.market_update_dialog_yes,
																R.string.market_update_dialog_no,
																positiveListener,
																negativeListener);

		// Not cancelable, so the back key cannot close it and one of the two buttons must be
		// chosen.
		dialog.setCancelable(false);
		return dialog;
	}

}
