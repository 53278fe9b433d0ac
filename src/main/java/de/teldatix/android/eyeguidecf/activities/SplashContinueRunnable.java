/*
 * Dismisses the splash when run.
 */
package de.teldatix.android.eyeguidecf.activities;

class SplashContinueRunnable implements Runnable {
    final SplashActivity activity;

    SplashContinueRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.dismissSplash();
    }
}
