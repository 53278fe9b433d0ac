/*
 * Callback through which a settings page reports a tab index to its host fragment.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.view.View;

interface TabListener {

    public void onTabSelected(View page, int tabIndex);
}
