package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.content.FeedCache;

import eu.erikw.PullToRefreshListView;

class RefreshListener implements PullToRefreshListView.b_2 {
    final RssViewerFragment rssViewerFragment;

    RefreshListener(RssViewerFragment rssViewerFragment) {
        this.rssViewerFragment = rssViewerFragment;
    }

    @Override
    public void a() {
        if (rssViewerFragment.feedUrl != null) {
            AppLogger.logInfo("reloading " + rssViewerFragment.feedUrl.toString());
            rssViewerFragment.showProgress();
            FeedCache.getInstance().removeCached(rssViewerFragment.feedUrl);
            rssViewerFragment.new FeedLoader().execute();
        }
    }
}
