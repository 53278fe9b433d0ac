/*
 * Forwards a click on the reminder delay button to the page's tab listener with index 1, which
 * SettingsFragment answers by calling showScreen(26).
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.view.View;

class ReminderDelayClickListener implements View.OnClickListener {

    final FavouritesSettingsView owner;

    ReminderDelayClickListener(FavouritesSettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onTabSelected(owner, 1);
    }
    
}
