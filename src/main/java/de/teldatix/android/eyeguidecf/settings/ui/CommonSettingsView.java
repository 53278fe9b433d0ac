/*
 * Builds the common settings page from its layout and wires rows for push notifications, analytics
 * tracking, the beacon service and the list update interval. Each control is first set from stored
 * settings and only then given its listener, so filling in the saved state does not fire a change
 * that writes it back. Rows are hidden when their feature is unsupported or has no configuration.
 * The row listeners keep this view as their owner, and the listener field holds the TabListener
 * that the pager adapter sets.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.config.UpdateInterval;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

final class CommonSettingsView extends TableLayout implements SettingsPage {

    TabListener listener;

    public CommonSettingsView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        CommonSettingsView.inflate(getContext(), R.layout.page_settings_common, this);

        TableRow pushRow = (TableRow) findViewById(R.id.page_settings_common_push_row);
        CompoundButton pushSwitch = (CompoundButton) pushRow.findViewById(R.id.page_settings_common_push_switch);
        pushSwitch.setChecked(AppSettings.isPushNotificationsEnabled());
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
        pushRow.setVisibility(AppSettings.isPushSupported() ? VISIBLE : GONE);

        TableRow ga_row = (TableRow) findViewById(R.id.page_settings_common_ga_row);
        // The analytics row stays visible if either tracking configuration exists; only when both
        // are absent is it hidden and left without a listener.
        if (!AnalyticsTracker.getInstance().hasGoogleTrackingId()
                && !AnalyticsTracker.getInstance().hasMatomoConfig()) {
            ga_row.setVisibility(View.GONE);
        } else {
            CompoundButton ga_switch = (CompoundButton) ga_row.findViewById(R.id.page_settings_common_ga_switch);
            ga_switch.setChecked(EyeGuideCFApp.getInstance().getBooleanPrefOrDefault(
                    "googleAnalyticsEnabled", false));
            ga_switch.setOnCheckedChangeListener(new GoogleAnalyticsListener(this));
        }

        TableRow beacon_row = (TableRow) findViewById(R.id.page_settings_common_beacon_row);
        // The beacon row needs both BLE support and a beacon configuration; a null configuration
        // hides it.
        if (!EyeGuideCFApp.getInstance().isBleAvailable() || EyeGuideCFApp.getInstance().getBeaconConfig() == null) {
            beacon_row.setVisibility(View.GONE);
        } else {
            CompoundButton beacon_switch = (CompoundButton) beacon_row.findViewById(R.id.page_settings_common_beacon_switch);
            beacon_switch.setChecked(EyeGuideCFApp.getInstance().getBooleanPrefOrDefault(
                    "bleServiceEnabled", false));
            beacon_switch.setOnCheckedChangeListener(new BeaconSwitchListener(this));
        }

        Spinner updateSpinner =
                findViewById(R.id.page_settings_common_update_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.updateIntervalLables, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinner.setAdapter(adapter);
        // Select the current one
        String currentUpdateInterval = EyeGuideCFApp.getInstance().getStringPrefOrDefault(
                "listUpdateInterval", UpdateInterval.ON_START.name());
        // Labels are handed to UpdateInterval before the lookup so that getLabel returns the text
        // the adapter holds. The adapter position of that label then selects the stored interval,
        // so the label array must list intervals in enum order. A stored name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        UpdateInterval.setLabels(this.getResources().getStringArray(R.array.updateIntervalLables));
        updateSpinner.setSelection(adapter.getPosition(
                UpdateInterval.valueOf(currentUpdateInterval).getLabel()));
        updateSpinner.setOnItemSelectedListener(new UpdateIntervalListener(this));

    }

    @Override
    public void setListener(TabListener listener) {
        this.listener = listener;
    }
}
