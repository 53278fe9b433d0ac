/*
 * When a fade-in ends, sets the view fully opaque and then posts a fade-out of the same view 1000
 * ms later on the current thread's Looper.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

class FadeInEndListener extends AnimatorListenerAdapter {
    final MapFragment owner;
    final View view;

    FadeInEndListener(MapFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setAlpha(1f);
        new Handler().postDelayed(new DelayedHideRunnable(this), 1000);
    }
}
