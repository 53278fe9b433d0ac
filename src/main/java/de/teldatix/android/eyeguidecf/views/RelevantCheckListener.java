/*
 * Check listener for the relevant checkbox: sets the filter's grouped flag, shows the overlay only
 * while it is set, then notifies.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.View;
import android.widget.CompoundButton;

class RelevantCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FilterView filter;

    RelevantCheckListener(FilterView filterView) {
        this.filter = filterView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        filter.grouped = isChecked;
        filter.overlay.setVisibility(filter.grouped == true ? View.VISIBLE : View.GONE);
        filter.notifyFilterChanged();
    }
}
