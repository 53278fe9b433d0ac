/*
 * Lets the pager adapter hand each settings page the TabListener it reports to.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

interface SettingsPage {

    public void setListener(TabListener listener);
}
