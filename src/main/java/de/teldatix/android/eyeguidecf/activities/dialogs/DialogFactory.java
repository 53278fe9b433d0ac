/*
 * Builds two-button alert dialogs from either resource ids or plain strings. The resource-id
 * overloads resolve all four ids through the application instance and hand the strings on. Every
 * overload without a dismiss listener passes null for it, so all paths end in the eight-argument
 * createDialog. That method attaches the dismiss listener in a way that depends on the platform
 * version.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * used to create simple dialogs with 2 buttons
 * 
 */
public final class DialogFactory {
	public static final Dialog createDialogFromResources(final Context context,
														 final int messageId,
														 final int titleId,
														 final int positiveId,
														 final int negativeId,
														 final OnClickListener positiveListener,
														 final OnClickListener negativeListener,
														 final OnDismissListener dismissListener) {

		// Strings are resolved from the application instance, not the passed context; the context
		// is used only to build the dialog.
		return createDialog(
				context,
				EyeGuideCFApp.getInstance().getString(messageId),
				EyeGuideCFApp.getInstance().getString(titleId),
				EyeGuideCFApp.getInstance().getString(positiveId),
				EyeGuideCFApp.getInstance().getString(negativeId),
				positiveListener,
				negativeListener,
				dismissListener);
	}

	public static final Dialog createDialogFromResources(final Context context,
														 final int messageId,
														 final int titleId,
														 final int positiveId,
														 final int negativeId,
														 final OnClickListener positiveListener,
														 final OnClickListener negativeListener) {
		return createDialogFromResources(context,
												messageId,
												titleId,
												positiveId,
												negativeId,
												positiveListener,
												negativeListener,
												null);
	}

	public static final Dialog createDialog(final Context context,
											final String message,
											final String title,
											final String positiveButtonText,
											final String negativeButtonText,
											final OnClickListener positiveListener,
											final OnClickListener negativeListener) {
		return createDialog(context,
				message,
				title,
				positiveButtonText,
				negativeButtonText,
				positiveListener,
				negativeListener,
				null);
	}

	public static final Dialog createDialog(final Context context,
											final String message,
											final String title,
											final String positiveButtonText,
											final String negativeButtonText,
											final OnClickListener positiveListener,
											final OnClickListener negativeListener,
											final OnDismissListener dismissListener) {

		AlertDialog.Builder builder = new Builder(context).setMessage(message)
														  .setTitle(title)
														  .setPositiveButton(positiveButtonText, positiveListener)
														  .setNegativeButton(negativeButtonText, negativeListener);

		// Builder.setOnDismissListener exists only from API level 17 (JELLY_BEAN_MR1). Newer
		// devices therefore set the listener on the builder, and older ones set it on the created
		// dialog further down. Either way a null listener is passed on as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(dismissListener);
		}

		AlertDialog dialog = builder.create();

		// Older platforms lack the builder method, so the listener goes onto the finished dialog
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dialog.setOnDismissListener(dismissListener);
		}

		return dialog;
	}
}
