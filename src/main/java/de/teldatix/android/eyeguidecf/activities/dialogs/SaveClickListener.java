/*
 * Saves the chosen reminder type and delay (wheel index plus one), then dismisses the dialog.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.view.View;
import android.view.View.OnClickListener;

import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;

class SaveClickListener implements OnClickListener {
	final ReminderSettingsDialog dialog;

	SaveClickListener(final ReminderSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.stopWheels();
		// A hidden delay wheel sits at index 0, so it is stored as delay 1.
		AppContext.getInstance()
				  .setReminder(ReminderOffset.fromIndex(dialog.typeWheel.getCurrentItem()),
							   dialog.delayWheel.getCurrentItem() + 1);
		dialog.dismiss();

	}
}
