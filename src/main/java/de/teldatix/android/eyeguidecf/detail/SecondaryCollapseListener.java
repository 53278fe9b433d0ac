/*
 * Copies each expand or collapse the layout reports into the owner's themesLicenseExpanded field,
 * so it holds the last reported state.
 */
package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;

class SecondaryCollapseListener implements AutoCollapseLinearLayout.OnToggleListener {
    private final ExhibitorDetailsFragment owner;

    SecondaryCollapseListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onToggled(boolean expanded) {
        owner.themesLicenseExpanded = expanded;
    }
}
