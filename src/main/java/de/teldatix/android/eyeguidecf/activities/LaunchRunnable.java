/*
 * Posted by launchAfterDelay so that launchAfterDelay runs again once the minimum start-screen
 * time has passed.
 */
package de.teldatix.android.eyeguidecf.activities;

class LaunchRunnable implements Runnable {
    final StartActivity activity;

    LaunchRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.launchAfterDelay();
    }
}
