/*
 * Stores the push switch state through AppSettings. Only when the switch is turned on does it also
 * refresh the receiver registration; turning it off just records the setting.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.widget.CompoundButton;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.util.ReceiverServiceHelper;

class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final CommonSettingsView owner;

    PushSwitchListener(CommonSettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setPushNotificationsEnabled(isChecked);
        if (isChecked) {
            ReceiverServiceHelper.refreshRegistration();
        }
    }
}
