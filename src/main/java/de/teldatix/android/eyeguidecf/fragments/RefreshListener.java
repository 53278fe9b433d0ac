/*
 * Handles a pull-to-refresh gesture on an RssViewerFragment's list. When the fragment has a feed
 * URL, it logs the reload, shows progress, removes that feed from FeedCache and starts a new
 * PreloadTask.
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.content.FeedCache;

import eu.erikw.PullToRefreshListView;

class RefreshListener implements PullToRefreshListView.OnRefreshListener {
    final RssViewerFragment rssViewerFragment;

    RefreshListener(RssViewerFragment rssViewerFragment) {
        this.rssViewerFragment = rssViewerFragment;
    }

    @Override
    public void onRefresh() {
        // Without a feed URL the gesture does nothing.
        if (rssViewerFragment.feedUrl != null) {
            AppLogger.logInfo("reloading " + rssViewerFragment.feedUrl.toString());
            rssViewerFragment.showProgress();
            FeedCache.getInstance().removeCached(rssViewerFragment.feedUrl);
            rssViewerFragment.new PreloadTask().execute();
        }
    }
}
