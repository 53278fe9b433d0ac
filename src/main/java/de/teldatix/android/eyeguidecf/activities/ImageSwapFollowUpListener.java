package de.teldatix.android.eyeguidecf.activities;

import android.view.animation.Animation;

/**
 * Listener of the fade-in that follows an image swap: the swap is done, so it does nothing.
 */
class ImageSwapFollowUpListener implements Animation.AnimationListener {
    final ImageSwapAnimationListener owner;

    ImageSwapFollowUpListener(ImageSwapAnimationListener owner) {
        this.owner = owner;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
