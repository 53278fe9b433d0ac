/*
 * When the type wheel changes, rebuilds the dialog's delay wheel for the new type's maximum. With
 * no maximum, it hides the wheel behind a 0..0 adapter; otherwise it shows the wheel and keeps the
 * old position if it still fits.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.view.View;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;

class ReminderTypeListener implements OnWheelChangedListener {
	final ReminderSettingsDialog dialog;

	ReminderTypeListener(final ReminderSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {

		final ReminderOffset offset = ReminderOffset.fromIndex(newValue);
		final int delayCount = dialog.getDelayValue(offset);
		if (delayCount <= 0) {
			dialog.delayWheel.setVisibility(View.INVISIBLE);
			dialog.delayWheel.setViewAdapter(dialog.createDelayAdapter(0));
		} else {
			dialog.delayWheel.setVisibility(View.VISIBLE);

			int currentItem = dialog.delayWheel.getCurrentItem();
			dialog.delayWheel.setViewAdapter(dialog.createDelayAdapter(delayCount));
			// Example: index 19 (delay 20) under hours, then days with maximum 7, clamps to index
			// 6, which is delay 7.
			dialog.delayWheel.setCurrentItem(currentItem <= (delayCount - 1)
											 ? currentItem
											 : delayCount - 1);
		}
	}
}
