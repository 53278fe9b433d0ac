/*
 * Saves the spinner choice as the listUpdateInterval preference by taking the UpdateInterval
 * constant at the selected position. The spinner's label array must therefore list intervals in
 * the enum's declaration order. Clearing the selection changes nothing.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.config.UpdateInterval;

class UpdateIntervalListener implements AdapterView.OnItemSelectedListener {

    final CommonSettingsView owner;

    UpdateIntervalListener(CommonSettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String updateInterval = UpdateInterval.values()[position].name();
        EyeGuideCFApp.getInstance().putStringPref("listUpdateInterval", updateInterval);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
