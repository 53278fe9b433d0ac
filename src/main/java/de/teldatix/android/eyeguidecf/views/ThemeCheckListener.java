/*
 * Keeps FilterView.selectedThemes, which maps group keys to checked theme ids, in step with one
 * theme row's checkbox. It notifies the filter only when that set actually changes.
 */
package de.teldatix.android.eyeguidecf.views;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

class ThemeCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FilterView.ThemeCheckHolder holder;
    final FilterView filterView;

    ThemeCheckListener(final FilterView.ThemeCheckHolder holder, final FilterView filterView) {
        this.holder = holder;
        this.filterView = filterView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        List<String> ids = null;
        // Creates the group's list on first use, so ids is never null below. Only a check stores
        // it, so an uncheck never leaves an empty group behind.
        if (filterView.selectedThemes.containsKey(holder.theme.getGroupKey()))
            ids = filterView.selectedThemes.get(holder.theme.getGroupKey());
        else {
            ids = new ArrayList<String>();
            if (isChecked)
                filterView.selectedThemes.put(holder.theme.getGroupKey(), ids);
        }

        // Unchecking an id that is not stored, or checking one already stored, changes nothing;
        // this is what keeps rebinding a row silent.
        if (!isChecked && ids.contains(holder.theme.getId())) {
            ids.remove(holder.theme.getId());
            // Dropping the emptied group keeps notifyFilterChanged from sending groups with no
            // ids.
            if (ids.size() == 0)
                filterView.selectedThemes.remove(holder.theme.getGroupKey());
            filterView.notifyFilterChanged();
        } else if (isChecked && !ids.contains(holder.theme.getId())) {
            ids.add(holder.theme.getId());
            filterView.notifyFilterChanged();
        }
    }
}
