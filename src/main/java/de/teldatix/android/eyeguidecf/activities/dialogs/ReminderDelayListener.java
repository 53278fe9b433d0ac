package de.teldatix.android.eyeguidecf.activities.dialogs;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Reacts only when the selection crosses item 0, so the type labels are rebuilt only when singular
 * or plural actually changes.
 */
class ReminderDelayListener implements OnWheelChangedListener {
	final ReminderSettingsDialog dialog;

	ReminderDelayListener(final ReminderSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {

		// the first delay item stands for a value of 1, so the type labels switch between singular and plural
		if (oldValue == 0 && newValue > 0) {
			dialog.typeAdapter.setSingular(false);

		} else if (oldValue > 0 && newValue == 0) {
			dialog.typeAdapter.setSingular(true);
		}
	}
}
