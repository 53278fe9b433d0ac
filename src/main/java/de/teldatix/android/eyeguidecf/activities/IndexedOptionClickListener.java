/*
 * Click handler for the top banner: it reads the banner's current index, logs the click in
 * analytics, then passes the name at that index, plus the matching text if there is one, to the
 * activity's onAction.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

class IndexedOptionClickListener implements View.OnClickListener {
    final EgcfFragmentActivity activity;
    final AdManager.BannerState config;

    IndexedOptionClickListener(EgcfFragmentActivity activity, AdManager.BannerState config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        int idx = activity.topBanner.getCurrentIndex();
        try {
            // Any exception thrown while tracking is logged and does not stop the action below.
            AnalyticsTracker.getInstance().trackBannerClick(this.config.names[idx],
                    this.config.destination);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        // When texts is null, null is passed as the text; otherwise texts, like names, must have
        // an entry at idx.
        activity.onAction(
                this.config.names[idx],
                this.config.texts != null ? this.config.texts[idx]
                        : null);
    }
}
