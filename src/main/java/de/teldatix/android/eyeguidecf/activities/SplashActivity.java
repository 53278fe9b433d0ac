/*
 * Shows a full-screen splash image chosen by the intent's "id" extra, then returns to the caller
 * with result status 7 and, when a link was opened, an "egcfLink" extra. onCreate either loads the
 * image through AdManager or sets one of two flags. onResume reads those flags and either restarts
 * at StartActivity or posts a SplashTimeoutRunnable. showSplash schedules finishRunnable.
 * dismissSplash, skipSplash and openUrl all end through finishWithResult, which cancels that
 * runnable and clears splashHandler.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.image.AnimatedGifDrawable;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.views.AnimatedFileImageView;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in onCreate and set to null by finishWithResult; onPause takes null to mean the
     * splash has already ended.
     */
    protected Handler splashHandler;
    /**
     * Set when the intent has no usable id, so that onResume posts a SplashTimeoutRunnable and no
     * image is shown.
     */
    protected boolean missingSplashId = false;
    protected boolean appNotInitialized = false;


    /**
     * Looks up the file for this id through AdManager and records the view. A tracking failure is
     * only logged, so the splash still appears.
     */
    private void loadSplash(String id, boolean fade) {
        File splashFile = AdManager.getInstance().getSplashFile(id);

        try {
            AnalyticsTracker.getInstance().trackSplashView(id);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        showSplash(splashFile, fade);
    }

    /**
     * Kept as one instance so that finishWithResult can remove exactly the callback that
     * showSplash posted.
     */
    private final Runnable finishRunnable = new SplashContinueRunnable(this);

    /**
     * Expects splashHandler to be non-null. It cancels the pending timed finish, clears the
     * handler, and returns RESULT_OK with status 7, adding the link only when one is given.
     */
    protected void finishWithResult(String egcfLink) {
        splashHandler.removeCallbacks(finishRunnable);
        splashHandler = null;

        Intent result = new Intent();
        result.putExtra("status", 7);
        if (egcfLink != null) {
            result.putExtra("egcfLink", egcfLink);
        }
        setResult(RESULT_OK, result);
        finish();
        // Must come after finish() to replace the default exit animation with the slide to the
        // bottom.
        overridePendingTransition(0, R.anim.slide_middle_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_bottom_to_middle, R.anim.no_fade_center);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.splash);

        splashHandler = new Handler();

        if (!EyeGuideCFApp.getInstance().isConfigLoaded()) {
            // then we err on the side of caution and go back to start
            AppLogger.logError("SplashActivity called without initializing app");
            this.appNotInitialized = true;
        } else {
            startSplashFromIntent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // if onPause() is called, finish this Activity
        if (splashHandler != null) {
            dismissSplash();
        }
    }

    @Override
    protected void onResume() {
        if (appNotInitialized) {
            startActivity(new Intent(EyeGuideCFApp.getInstance()
                    .getApplicationContext(), StartActivity.class));
            finish();
            AppLogger.logInfo("calling start activity");
            super.onResume();
            return;
        }
        if (missingSplashId) {
            // Posting with a 1 ms delay makes the timeout run after onResume has returned, not
            // inside it.
            splashHandler.postDelayed(new SplashTimeoutRunnable(this), 1);
        }

        super.onResume();
    }

    protected void dismissSplash() {
        finishWithResult(null);
    }

    protected void startSplashFromIntent() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");

        if (TextUtils.isEmpty(id)) {
            AppLogger.logError("SplashActivity called without splash id");
            this.missingSplashId = true;
        } else {
            loadSplash(id, false);
        }
    }

    protected void skipSplash() {
        dismissSplash();
    }

    /**
     * Ends the splash and hands the link to the calling activity as "egcfLink".
     */
    protected void openUrl(String urlTarget) {
        finishWithResult(urlTarget);
    }

    protected void showSplash(File file, boolean fade) {
        final AnimatedFileImageView iv = (AnimatedFileImageView) findViewById(R.id.splash_image);

        // A missing splash file ends the splash at once, with no link.
        if (file == null) {
            dismissSplash();
            return;
        }

        // loadSplash passes false, so there the file is set directly; with fade, the swap is left
        // to ImageSwapAnimationListener once the fade-out runs.
        if (fade) {
            Animation fadeOut = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out);
            Animation fadeIn = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_in);

            fadeOut.setAnimationListener(new ImageSwapAnimationListener(
                            this, iv, file, fadeIn)
            );
            iv.startAnimation(fadeOut);
        } else {
            iv.setImageFile(file);
        }
        iv.setStripeScale(false);
        iv.setOnClickListener(new SkipClickListener(this));

        // Display time is at least 5000 ms. A GIF lasting 8000 ms raises the delay to 8000, while
        // one lasting 3000 ms keeps it at 5000.
        long delay = 5000L;
        // give the user at least 5 secs to watch an animated gif
        if (iv.getDrawable() instanceof AnimatedGifDrawable) {
            AnimatedGifDrawable gif = (AnimatedGifDrawable) iv.getDrawable();
            if (gif.getDuration() > 5000L)
                delay = gif.getDuration();
        }
        splashHandler.postDelayed(finishRunnable, delay);
    }
}
