/*
 * Saves the analytics switch state as the googleAnalyticsEnabled preference, which
 * CommonSettingsView reads to set the switch, and passes the same value to
 * HallCodes.setTrackingEnabled.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.widget.CompoundButton;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.hall.HallCodes;

class GoogleAnalyticsListener implements CompoundButton.OnCheckedChangeListener {

    final CommonSettingsView owner;

    GoogleAnalyticsListener(CommonSettingsView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EyeGuideCFApp.getInstance().putBooleanPref("googleAnalyticsEnabled", isChecked);
        HallCodes.setTrackingEnabled(isChecked);
    }
}
