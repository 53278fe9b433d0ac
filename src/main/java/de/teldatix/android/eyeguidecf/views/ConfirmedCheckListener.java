/*
 * Check listener that copies the confirmed checkbox state into the owning filter's confirmedOnly
 * field, then has the filter rebuild and report its choice.
 */
package de.teldatix.android.eyeguidecf.views;

import android.widget.CompoundButton;

class ConfirmedCheckListener implements CompoundButton.OnCheckedChangeListener {

        final FilterView filter;

        ConfirmedCheckListener(FilterView filterView) {
            this.filter = filterView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            filter.confirmedOnly = isChecked;
            filter.notifyFilterChanged();
        }
    }
