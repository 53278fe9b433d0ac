/*
 * Finishes the slide animation started by SlideOutAnimListener: when the floating button's return
 * animation ends, it shows the right arrow again and clears the map fragment's animating flag.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import de.teldatix.android.eyeguidecf.ewes.R;

class ArrowRightResetListener extends AnimatorListenerAdapter
{

    final SlideOutAnimListener outer;

    ArrowRightResetListener(final SlideOutAnimListener outer)
    {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        outer.owner.floatingButton.setImageResource(R.drawable.arrow_right);
        outer.owner.slideAnimating = false;
    }
}
