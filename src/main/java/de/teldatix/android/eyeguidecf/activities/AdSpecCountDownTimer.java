/*
 * Countdown whose only work happens when it runs out: it marks the owning kiosk timer's activity
 * as paused, then shows the ad for the stored ad spec, using the next text AdManager yields for
 * that spec.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.CountDownTimer;

import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;

class AdSpecCountDownTimer extends CountDownTimer {
    final KioskTimeoutTimer owner;
    final String adSpec;

    AdSpecCountDownTimer(KioskTimeoutTimer owner, long millisInFuture, long countDownInterval,
                         String adSpec) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.adSpec = adSpec;
    }

    @Override
    public void onFinish() {
        // The flag is set before showAd is called, so it is already true while the ad is being
        // shown.
        owner.activity.kioskTimerPaused = true;
        AdDisplayHelper.showAd(adSpec, AdManager.getInstance().nextText(adSpec),
                owner.activity);
    }

    @Override
    public void onTick(long millisInFuture) {
        // do nothing
    }

}
