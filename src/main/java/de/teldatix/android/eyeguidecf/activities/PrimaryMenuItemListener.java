/*
 * Toolbar menu handler that forwards item clicks to the activity's left fragment and reports the
 * click as unhandled when that fragment is null. A non-null fragment must be a BaseFragment2, or
 * the cast throws.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

class PrimaryMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final EgcfFragmentActivity activity;

    PrimaryMenuItemListener(EgcfFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.leftFragment != null
                && ((BaseFragment2) activity.leftFragment).onMenuItemSelected(item);
    }

}
