package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.View;

/**
 * Retries the filter highlight whenever the title container is laid out, since the toolbar item may
 * have had no position before.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final MatchmakingListFragment owner;

    LayoutChangeListener(MatchmakingListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        owner.showFilterHighlight();
    }
}
