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
    private int lastX = -1;
    private int lastY = -1;

    ScrollRestoreListener(int x, NestedScrollView scrollView, int y) {
        this.x = x;
        this.scrollView = scrollView;
        this.y = y;
    }

    @Override
    public void onGlobalLayout() {
        // Moved away from where the last pass left it: the user scrolled, so stop restoring.
        if (lastY >= 0 && (scrollView.getScrollX() != lastX || scrollView.getScrollY() != lastY)) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            return;
        }
        int targetX = x >= 0 ? x : scrollView.getScrollX();
        int targetY = y >= 0 ? y : scrollView.getScrollY();
        scrollView.scrollTo(targetX, targetY);
        if (scrollView.getScrollX() == targetX && scrollView.getScrollY() == targetY) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            lastX = scrollView.getScrollX();
            lastY = scrollView.getScrollY();
        }
    }
}
