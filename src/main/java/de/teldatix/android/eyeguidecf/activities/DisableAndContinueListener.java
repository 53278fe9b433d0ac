/*
 * No-handler of the push prompt: it turns push off, still marks the question as asked, and resumes
 * the start sequence.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

class DisableAndContinueListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    DisableAndContinueListener(StartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // disable push notifications
        AppSettings.setPushNotificationsEnabled(false);
        // Set here as in EnableAndContinueListener, so either answer counts as having been asked.
        AppSettings.setPushNotificationsRequested(true);
        AnalyticsTracker.getInstance().trackPushPermission(false);
        activity.continueLaunch();
    }
}
