package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;

/**
 * Keeps the expanded state of the categories section, which onSaveInstanceState stores.
 */
class ThemeCollapseListener implements AutoCollapseLinearLayout.OnToggleListener {
    private final BaseDetailFragment owner;

    ThemeCollapseListener(BaseDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onToggled(boolean expanded) {
        owner.themesExpanded = expanded;
    }
}
