/*
 * Runnable that closes the end-side drawer of the drawer layout reached through the owning
 * listener's fragment.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.Gravity;

class EndDrawerCloser implements Runnable {
    final FilterOverlayCloseListener owner;

    EndDrawerCloser(FilterOverlayCloseListener filterOverlayCloseListener) {
        owner = filterOverlayCloseListener;
    }

    @Override
    public void run() {
        owner.fragment.drawerLayout.closeDrawer(Gravity.END);
    }
}
