/*
 * Runnable that builds an intent for StartActivity from the application context, starts it from
 * the activity, and then finishes the current activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class ReturnToStartRunnable implements Runnable {
    final EgcfFragmentActivity activity;
    ReturnToStartRunnable(EgcfFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), StartActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
