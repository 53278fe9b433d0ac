/*
 * Reacts to filter changes in the matchmaking list: the checked state sets the list controller's
 * with-photo flag, and the chosen choice is then applied to the controller's configuration. The
 * controller must be a MatchmakingList for the cast to hold.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.search.MatchmakingList;

class ItemCheckAdapter implements de.teldatix.android.eyeguidecf.views.FilterView.FilterChangedListener {
    final MatchmakingListFragment owner;

    ItemCheckAdapter(MatchmakingListFragment matchmakingListFragment) {
        owner = matchmakingListFragment;
    }

    @Override
    public void onFilterChanged(Choice choice, boolean isChecked) {
        ((MatchmakingList) owner.getListController()).setWithPhoto(isChecked);
        owner.getListController().applyConfig(choice);
    }
}
