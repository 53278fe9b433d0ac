package de.teldatix.android.eyeguidecf.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the map's slide on any touch, and still lets the touch event pass on.
 */
class TouchDismissListener implements View.OnTouchListener {
    final MapFragment owner;

    TouchDismissListener(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.hideSlide();
        return false;    // return false so the touch event is still passed on
    }
}
