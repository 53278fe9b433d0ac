/*
 * Yes-handler of the push prompt: it turns push on, marks the question as asked, refreshes the
 * receiver registration, records the answer and resumes the start sequence.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.ReceiverServiceHelper;

class EnableAndContinueListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    EnableAndContinueListener(StartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // enable push notifications and refresh the receiver registration
        AppSettings.setPushNotificationsEnabled(true);
        AppSettings.setPushNotificationsRequested(true);
        // Refreshes the registration only after the enabled flag is set.
        ReceiverServiceHelper.refreshRegistration();
        AnalyticsTracker.getInstance().trackPushPermission(true);
        activity.continueLaunch();
    }
}
