/*
 * Same end-of-animation hide as HideOnAnimationEnd, except that it first calls the adapter's own
 * onAnimationEnd and only then sets the view GONE.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimationEndCompat extends AnimatorListenerAdapter
{

    final MapFragment owner;
    final View view;

    HideOnAnimationEndCompat(final MapFragment owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        view.setVisibility(View.GONE);
    }
}
