/*
 * Wraps a text Toast in an AppToast so its show() gets the same BadTokenException guard as
 * resource-based toasts.
 */
package de.teldatix.android.eyeguidecf.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Text toasts guarded like AppToast.
 */
public final class ToastHelper {

	private ToastHelper() {
	}

	public static AppToast makeText(Context context, CharSequence text, int duration) {
		return new AppToast(Toast.makeText(context, text, duration));
	}
}
