/*
 * Toolbar menu handler that forwards item clicks to the activity's right fragment and reports the
 * click as unhandled when that fragment is null. A non-null fragment must be a BaseFragment2, or
 * the cast throws.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

class SecondaryMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final EgcfFragmentActivity activity;

    SecondaryMenuItemListener(EgcfFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.rightFragment != null
                && ((BaseFragment2) activity.rightFragment).onMenuItemSelected(item);
    }

}
