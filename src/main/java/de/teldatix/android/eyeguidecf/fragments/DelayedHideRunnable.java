/*
 * Fades out the view held by the fade-in listener, through the map fragment that owns it.
 */
package de.teldatix.android.eyeguidecf.fragments;

class DelayedHideRunnable implements Runnable {
    final FadeInEndListener fadeListener;

    DelayedHideRunnable(FadeInEndListener fadeListener) {
        this.fadeListener = fadeListener;
    }

    @Override
    public void run() {
        fadeListener.owner.fadeOut(fadeListener.view);
    }
}
