/*
 * Shows InterstitialActivity's close button; setupCloseControls posts it after the configured
 * delay, and openUrl removes it.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

class CloseButtonRevealTask implements Runnable {
    final InterstitialActivity activity;

    CloseButtonRevealTask(InterstitialActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.closeButton.setVisibility(View.VISIBLE);
    }
}
