/*
 * Dismisses the splash when run.
 */
package de.teldatix.android.eyeguidecf.activities;

class SplashTimeoutRunnable implements Runnable {
    final SplashActivity activity;

    SplashTimeoutRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.dismissSplash();
    }
}
