/*
 * Handles a tap on an AdManager's banner view. When a banner is set, it reports a click for the
 * name at the view's current index and passes that name, with its matching text, to the manager's
 * listener.
 */
package de.teldatix.android.eyeguidecf.content;

import android.view.View;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

class ItemClickListener implements View.OnClickListener {
	final AdManager carousel;

	ItemClickListener(AdManager carousel) {
		this.carousel = carousel;
	}

	@Override
	public void onClick(View arg0) {
		if (this.carousel.currentBanner == null) {
			return;
		}
		// The current index selects from names and texts (the destinations) in parallel.
		int curIndex = this.carousel.bannerView.getCurrentIndex();
		// Tracking errors are logged and swallowed, so the listener below is still notified.
		try {
			AnalyticsTracker.getInstance().trackBannerClick(
					this.carousel.currentBanner.names[curIndex], this.carousel.currentBanner.destination);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		if (this.carousel.listener != null) {
			// When the banner has no texts, the listener gets null as its second argument.
			this.carousel.listener.onAction(this.carousel.currentBanner.names[curIndex],
					(this.carousel.currentBanner.texts != null) ? this.carousel.currentBanner.texts[curIndex] : null);
		}
	}
}
