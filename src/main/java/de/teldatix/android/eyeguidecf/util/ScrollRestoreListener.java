package de.teldatix.android.eyeguidecf.util;

import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls to the target position again after each layout pass until it holds, then removes itself.
 * An axis of -1 keeps its current position.
 */
final class ScrollRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final int x;
    final NestedScrollView scrollView;
    final int y;

    ScrollRestoreListener(int x, NestedScrollView scrollView, int y) {
        this.x = x;
        this.scrollView = scrollView;
        this.y = y;
    }

    @Override
    public void onGlobalLayout() {
        int targetX = x >= 0 ? x : scrollView.getScrollX();
        int targetY = y >= 0 ? y : scrollView.getScrollY();
        scrollView.scrollTo(targetX, targetY);
        if (scrollView.getScrollX() == targetX && scrollView.getScrollY() == targetY) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
