/*
 * Animator listener that sets the given view GONE only when the animation ends, so the view stays
 * visible and laid out while the animation plays.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimationEnd extends AnimatorListenerAdapter
{

    final MapFragment owner;
    final View view;

    HideOnAnimationEnd(final MapFragment owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override public void onAnimationEnd(Animator animation)
    {
        view.setVisibility(View.GONE);
    }
}
