/*
 * When a fade-out animation ends, hides the view through the map fragment, passing false as
 * hideView's second argument.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutEndListener extends AnimatorListenerAdapter {
    final MapFragment owner;
    final View view;

    FadeOutEndListener(MapFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        owner.hideView(view, false);
    }
}
