/*
 * Registered as a global layout listener for an ImageFragment: on each layout pass it compares the
 * view's size with the size last stored in the fragment and rescales the image only when that size
 * changed.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Scales the image anew whenever the fragment's view gets a new size.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ImageFragment fragment;

    LayoutChangeListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        View view = fragment.getView();
        if (view == null)
            return;

        int width = view.getWidth();
        int height = view.getHeight();
        // Zero sizes from early layout passes are skipped. Storing the new size before scaling
        // means later passes with the same size do nothing.
        if (width > 0 && height > 0 && (width != fragment.viewWidth || height != fragment.viewHeight)) {
            fragment.viewWidth = width;
            fragment.viewHeight = height;
            fragment.scaleImageToView();
        }
    }
}
