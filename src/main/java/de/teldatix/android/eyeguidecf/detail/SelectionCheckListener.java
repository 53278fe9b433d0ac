/*
 * Keeps a shared set of selected item ids in step with a checkbox, mirrors the set into one long
 * preference, and then asks the talk details fragment to refresh whether reviews are enabled.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.widget.CompoundButton;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.Set;

class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {

    final TalkDetailsFragment fragment;

    /**
     * The caller's own set is stored, so the caller sees every add and remove made here.
     */
    final Set selectedIds;

    final Long itemId;

    final String prefKey;

    SelectionCheckListener(final TalkDetailsFragment fragment, final Set checkedIds, final Long itemId, final String prefKey) {
        this.fragment = fragment;
        this.selectedIds = checkedIds;
        this.itemId = itemId;
        this.prefKey = prefKey;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            selectedIds.add(itemId);
        } else {
            selectedIds.remove(itemId);
        }

        // An empty selection removes the preference instead of storing a value.
        if (selectedIds.isEmpty()) {
            EyeGuideCFApp.getInstance().removePref(prefKey);
        } else {
            // the selected ids are stored concatenated into a single number
            final StringBuilder builder = new StringBuilder();
            // Digits follow the set's iteration order: ids 3 and 17 visited in that order give
            // "317", stored as 317.
            for (Object id : selectedIds) {
                builder.append(id);
            }

            final long pref = Long.valueOf(builder.toString());
            EyeGuideCFApp.getInstance().putLongPref(prefKey, pref);
        }
        fragment.updateReviewsEnabled();
    }
}
