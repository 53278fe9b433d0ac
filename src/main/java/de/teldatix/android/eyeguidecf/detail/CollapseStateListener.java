package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;

/**
 * Stores the expanded state of a collapsible section under its key.
 */
class CollapseStateListener implements AutoCollapseLinearLayout.OnToggleListener {
    final ExhibitorDetailsFragment owner;
    final String key;

    CollapseStateListener(ExhibitorDetailsFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onToggled(boolean expanded) {
        // Called on every toggle; stores the new expanded state in the owner under this section's
        // key.
        owner.sectionStates.put(key, expanded);
    }
}
