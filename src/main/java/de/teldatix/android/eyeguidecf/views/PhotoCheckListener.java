/*
 * Check listener that stores the photo checkbox state in the filter's withPhoto field, then
 * triggers the filter's change notification.
 */
package de.teldatix.android.eyeguidecf.views;

import android.widget.CompoundButton;

class PhotoCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FilterView filter;

    PhotoCheckListener(FilterView filterView) {
        this.filter = filterView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        filter.withPhoto = isChecked;
        filter.notifyFilterChanged();
    }
}
