/*
 * Deferred step that restores the owning fragment's scroll position to its stored target, handing
 * the fragment's layout listener along. If the HTML content has not loaded yet, the target is
 * reset to -1 after this one attempt.
 */
package de.teldatix.android.eyeguidecf.detail;

import androidx.core.widget.NestedScrollView;

import de.teldatix.android.eyeguidecf.util.DateUtils;

class ScrollRestoreRunnable implements Runnable {
    final NestedScrollView scrollView;
    final BaseDetailFragment owner;

    ScrollRestoreRunnable(BaseDetailFragment owner, NestedScrollView view) {
        this.owner = owner;
        scrollView = view;
    }

    @Override
    public void run() {
        DateUtils.restoreScroll(scrollView, owner.layoutListener, 0, owner.scrollTarget);
        if (!owner.htmlLoaded) {
            owner.scrollTarget = -1;
        }
    }
}
