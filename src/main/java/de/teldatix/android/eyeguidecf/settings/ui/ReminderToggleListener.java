/*
 * Shows or hides the reminder picker to match the toggle and stores the enabled state in
 * AppContext. It reads visibility from owner.reminderToggle, the switch it listens to, so it
 * relies on FavouritesSettingsView setting that field before attaching this listener.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.view.View;
import android.widget.CompoundButton;

import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;

class ReminderToggleListener implements CompoundButton.OnCheckedChangeListener {

    final FavouritesSettingsView owner;

    ReminderToggleListener(FavouritesSettingsView owner1) {
        this.owner = owner1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View container = owner.findViewById(R.id.page_settings_favourites_reminders_pickercontainer);
        container.setVisibility(owner.reminderToggle.isChecked() ? View.VISIBLE : View.GONE);
        AppContext.getInstance().setRemindersEnabled(isChecked);
    }
    
}
