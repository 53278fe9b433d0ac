/*
 * Dialog click listener that ignores every click on any button.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
