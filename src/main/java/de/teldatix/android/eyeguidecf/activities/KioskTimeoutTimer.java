/*
 * Kiosk inactivity countdown: when it expires, it sends the activity back to its home URI unless
 * the history holds exactly one entry. Then, if an ad is configured, it starts an
 * AdSpecCountDownTimer that shows the ad after a further delay.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.CountDownTimer;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.concurrent.TimeUnit;

class KioskTimeoutTimer extends CountDownTimer {

    final EgcfFragmentActivity activity;

    KioskTimeoutTimer(EgcfFragmentActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // A history of exactly one entry counts as already at home, so nothing reloads; otherwise
        // the history is cleared before navigating.
        if (activity.history.size() != 1) {
            activity.history.removeAllElements();
            activity.onUriReceived(activity.getHomeUri());
        }

        long timeout = EyeGuideCFApp.getInstance().getLongPref("kioskAdTimeout", 45L);
        final String adSpec = EyeGuideCFApp.getInstance().getStringPref(
                "kioskAdSpec");
        // Example: with the default of 45 seconds, the ad timer runs for 45000 ms. A timeout of
        // zero or below, or an empty ad spec, schedules no ad.
        if (timeout > 0 && !TextUtils.isEmpty(adSpec)) {
            // The new timer is stored on the activity, replacing any earlier reference; its
            // interval equals its duration.
            activity.kioskAdTimer = new AdSpecCountDownTimer(this,
                    TimeUnit.SECONDS.toMillis(timeout),
                    TimeUnit.SECONDS.toMillis(timeout), adSpec);
            activity.kioskAdTimer.start();
        }
    }

    @Override
    public void onTick(long millisInFuture) {
        // do nothing
    }
}
