package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;

/**
 * Keeps the expanded state of one theme section under its group id, which onSaveInstanceState
 * stores and addThemeSection restores.
 */
class ThemeSectionToggleListener implements AutoCollapseLinearLayout.OnToggleListener {
    private final BaseDetailFragment owner;
    private final ContentNode group;

    ThemeSectionToggleListener(BaseDetailFragment owner, ContentNode group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onToggled(boolean expanded) {
        owner.expandedGroups.put(group.getId(), expanded);
    }
}
