/*
 * When the target overlay reports that its page has finished, opens the end-side drawer of the
 * owning matchmaking list fragment.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.Gravity;

class EndDrawerOpener implements de.teldatix.android.eyeguidecf.views.TargetOverlayView.PageFinishedListener {
    final MatchmakingListFragment owner;

    EndDrawerOpener(MatchmakingListFragment matchmakingListFragment) {
        owner = matchmakingListFragment;
    }

    @Override
    public void onPageFinished() {
        owner.drawerLayout.openDrawer(Gravity.END);
    }
}
