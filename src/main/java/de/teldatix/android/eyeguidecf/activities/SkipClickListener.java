/*
 * Skips the splash on a tap, but only while the activity's splashHandler is still set.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SkipClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.splashHandler != null) {
            activity.skipSplash();
        }
    }
}
