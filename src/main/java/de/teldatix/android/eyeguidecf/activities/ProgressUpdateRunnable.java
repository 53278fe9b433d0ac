/*
 * Sets StartActivity's progress bar to the value captured when this runnable was built.
 */
package de.teldatix.android.eyeguidecf.activities;

class ProgressUpdateRunnable implements Runnable {
    final StartActivity activity;
    final int progress;

    ProgressUpdateRunnable(StartActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(this.progress);
    }
}
