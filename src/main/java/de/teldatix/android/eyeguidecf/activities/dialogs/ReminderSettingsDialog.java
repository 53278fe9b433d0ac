/*
 * Lets the user pick a reminder type and a delay on two wheels, prefilled from the stored reminder
 * offset and delay. The listeners and button handlers in this package read and replace the
 * package-visible wheel and adapter fields directly. The delay wheel shows 1 up to a per-type
 * maximum, so wheel index i stands for delay i + 1; types without a maximum hide the wheel.
 * stopWheels relies on onCreate having set both wheels.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public final class ReminderSettingsDialog extends Dialog {
	WheelView typeWheel;
	WheelView delayWheel;
	ReminderTypeAdapter typeAdapter;

	public ReminderSettingsDialog(final Context context) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	// highest delay selectable for the given reminder type, 0 if none
	int getDelayValue(final ReminderOffset reminderOffset) {
		// Example: HOURS_BEFORE gives 24, so the delay wheel offers 1 to 24.
		switch (reminderOffset) {
		case DAYS_BEFORE:
			return 7;
		case HOURS_BEFORE:
			return 24;
		case MINUTES_BEFORE:
			return 60;
		default:
			return 0;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.notification_settings_remind_in);
		setContentView(R.layout.dialog_reminder_settings);
		setCancelable(true);

		final ReminderOffset reminderOffset = AppContext.getInstance().getReminderOffset();
		final int delayCount = getDelayValue(reminderOffset);
		final int reminderDelay = AppContext.getInstance().getReminderDelay();
		
		typeWheel = (WheelView) findViewById(R.id.dialog_reminder_settings_reminders_type_wheel);
		typeAdapter = new ReminderTypeAdapter(getContext());
		typeWheel.setViewAdapter(typeAdapter);
		typeWheel.setCurrentItem(reminderOffset.getIndex());
		
		delayWheel = (WheelView) findViewById(R.id.dialog_reminder_settings_reminders_delay_wheel);
		delayWheel.setViewAdapter(createDelayAdapter(delayCount));

		if (delayCount <= 0) {
			delayWheel.setVisibility(View.INVISIBLE);
		} else {
			// The stored delay is selected only if it fits on the wheel. For example, a stored 5
			// with hours selects index 4 and plural labels. A stored 30 with hours (24 items)
			// leaves the wheel position and the singular labels untouched.
			if (reminderDelay <= delayWheel.getViewAdapter().getItemsCount()) {
				delayWheel.setCurrentItem(reminderDelay - 1);
				typeAdapter.setSingular(reminderDelay == 1);
			}

		}

		// Listeners are attached only after the initial positions are set, so the setup above
		// triggers no change handling.
		typeWheel.addChangingListener(new ReminderTypeListener(this));
		delayWheel.addChangingListener(new ReminderDelayListener(this));
		
		findViewById(R.id.dialog_reminder_settings_reminders_cancel).setOnClickListener(new CancelClickListener(this));
		findViewById(R.id.dialog_reminder_settings_reminders_save).setOnClickListener(new SaveClickListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopWheels();
	}

	NumericWheelAdapter createDelayAdapter(final int delayCount) {
		// With no maximum, a single-item 0..0 adapter is used, so the hidden wheel still has a
		// valid index 0.
		return (delayCount <= 0) ? new NumericWheelAdapter(getContext(), 0, 0) : new NumericWheelAdapter(getContext(), 1, delayCount);
	}

	void stopWheels() {
		delayWheel.stopScrolling();
		typeWheel.stopScrolling();
	}

	/**
	 * Label adapter for the type wheel that swaps between two name arrays, which must be equally
	 * long so any index is valid in both.
	 */
	final class ReminderTypeAdapter extends AbstractWheelTextAdapter {
		String[] singularNames;
		String[] pluralNames;
		boolean singular;

		public ReminderTypeAdapter(final Context context) {
			super(context);

			singularNames = context.getResources().getStringArray(R.array.reminder_delays_singular);
			pluralNames = context.getResources().getStringArray(R.array.reminder_delays_plural);
			if (singularNames.length != pluralNames.length) {
				throw new RuntimeException("Invalid resource definition - arrays must be same length.");
			}

			singular = true;
		}

		public void setSingular(final boolean singular) {
			if (singular != this.singular) {
				this.singular = singular;
				notifyDataChangedEvent();
			}
		}

		@Override
		protected CharSequence getItemText(final int index) {
			return singular ? singularNames[index] : pluralNames[index];
		}

		@Override
		public int getItemsCount() {
			return singularNames.length;
		}
	}
}
