/*
 * Shows a full-screen interstitial ad as a splash screen. startSplashFromIntent reads the current
 * ad's name, file and destination from AdManager, tracks the view, shows the image, and then sets
 * up the close controls. The close button can appear after a delay through CloseButtonRevealTask,
 * at a configured horizontal position. A tap on the ad goes through skipSplash to openUrl, which
 * opens the destination and moves AdManager to the next interstitial. Both openUrl and the close
 * image act only while splashHandler is non-null.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

import java.io.File;

/** Splash activity that shows interstitial ad images */
public class InterstitialActivity extends SplashActivity {

    /**
     * Package-visible so CloseButtonRevealTask can make it visible.
     */
    Button closeButton;
    private ImageView closeImage;

    private String interstitialUrl;
    private String interstitialId;
    /**
     * One instance is used for both posting and removing, so removeCallbacks in openUrl cancels
     * the pending reveal.
     */
    private Runnable closeTask = new CloseButtonRevealTask(this);

    private void setupCloseControls() {
        int delaySecs = AppSettings.getInterstitialCloseButtonDelay();
        int closeBtnPos = AppSettings.getInterstitialCloseButtonLocation();
        // A delay and position of 0 or more hide the close image and schedule the button's reveal;
        // a negative setting skips this step.
        if(delaySecs >= 0 && closeBtnPos >= 0) {
            closeImage.setVisibility(View.GONE);
            Handler handler = splashHandler;
            if (handler != null) {
                // The delay is in seconds, e.g. 3 schedules the reveal 3000 ms later; without a
                // splash handler nothing is posted.
                handler.postDelayed(closeTask, delaySecs * 1000);
            }
        }
        if(closeBtnPos >= 0) {
            ConstraintLayout constraintLayout = findViewById(R.id.splash_layout);
            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(constraintLayout);
            // Position is a percentage of the free width: 0 puts the button at the left, 50 gives
            // bias 0.5 (centred), and 100 puts it at the right.
            constraintSet.setHorizontalBias(R.id.splash_btn_close, closeBtnPos * 0.01f);
            constraintSet.applyTo(constraintLayout);
        }
        closeButton.setAlpha(0.90f);
        closeButton.setOnClickListener((v) -> {
            dismissSplash();
        });
    }

    @Override
    protected void startSplashFromIntent() {
        interstitialId = AdManager.getInstance().getInterstitialName();
        File imageFile = AdManager.getInstance().getInterstitialFile(interstitialId);
        interstitialUrl = AdManager.getInstance().getInterstitialDestination();
        closeButton = findViewById(R.id.splash_btn_close);
        closeImage = findViewById(R.id.splash_close_view);
        // The close image is only made visible and clickable when the ad has a destination.
        if(!TextUtils.isEmpty(interstitialUrl)) {
            closeImage.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener((e) -> {
                if(splashHandler != null) {
                    dismissSplash();
                }
            });
        }
        if (TextUtils.isEmpty(interstitialId)) {
            AppLogger.logError("no interstitial ID given");
        } else {
            AnalyticsTracker.getInstance().trackInterstitialView(interstitialId);
        }
        showSplash(imageFile, false);
        setupCloseControls();
    }

    @Override
    protected void skipSplash() {
        // A click is tracked only when there is a destination, but openUrl is called either way.
        if(!TextUtils.isEmpty(interstitialUrl)) {
            AnalyticsTracker.getInstance().trackInterstitialClick(interstitialId);
        }
        openUrl(interstitialUrl);
    }

    @Override
    protected void openUrl(String urlTarget) {
        Handler handler = splashHandler;
        // Acts only while the splash handler exists, so a tap after the splash is gone neither
        // opens the link nor advances the ad.
        if (handler != null) {
            // clear close button update
            handler.removeCallbacks(closeTask);
            //  continue to URL
            super.openUrl(urlTarget);
            //  advance to the next interstitial
            AdManager.getInstance().advanceInterstitial();
        }
    }
}
