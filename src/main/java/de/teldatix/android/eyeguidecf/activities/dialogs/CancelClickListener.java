/*
 * Button handler that halts any wheel scrolling in the owning reminder dialog and then cancels the
 * dialog.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.view.View;
import android.view.View.OnClickListener;

class CancelClickListener implements OnClickListener {
	final ReminderSettingsDialog dialog;

	CancelClickListener(final ReminderSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.stopWheels();
		dialog.cancel();
	}
}
