/*
 * Runs when a splash image's animation ends: it swaps in the next image file and plays the stored
 * animation on it, with a follow-up listener built from this one taking over.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.animation.Animation;

import de.teldatix.android.eyeguidecf.views.AnimatedFileImageView;

import java.io.File;

class ImageSwapAnimationListener implements Animation.AnimationListener {
    final SplashActivity activity;
    final AnimatedFileImageView imageView;
    final File imageFile;
    final Animation animation;

    ImageSwapAnimationListener(SplashActivity activity, AnimatedFileImageView imageView, File imageFile, Animation animation) {
        this.activity = activity;
        this.imageView = imageView;
        this.imageFile = imageFile;
        this.animation = animation;
    }

    public void onAnimationEnd(Animation animation) {
        imageView.setImageFile(imageFile);
        // The listener is replaced before the animation restarts, so the end of the second run
        // does not swap the image again.
        this.animation.setAnimationListener(new ImageSwapFollowUpListener(this));
        imageView.startAnimation(this.animation);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
