/*
 * Second stage of the slide animation. When the first animation ends, the point-of-interest list
 * and the floating button both move back by hiddenOffset over 700 ms. The button's listener then
 * runs the final reset.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

class SlideOutAnimListener extends AnimatorListenerAdapter
{

    final MapFragment owner;
    SlideOutAnimListener(final MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        final long resetDuration = 700;
        // The list's listener is set to null so a listener left over from its earlier animation
        // does not fire again; only the button carries ArrowRightResetListener.
        owner.poiList.animate().setDuration(resetDuration).setInterpolator(new DecelerateInterpolator()).setListener(null).translationXBy(owner.hiddenOffset);
        owner.floatingButton.animate().setDuration(resetDuration).setInterpolator(new DecelerateInterpolator()).translationXBy(owner.hiddenOffset).setListener(new ArrowRightResetListener(this));
    }

}
