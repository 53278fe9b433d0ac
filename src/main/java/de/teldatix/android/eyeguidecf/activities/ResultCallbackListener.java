/*
 * Touch listener for a TargetOverlayView that expects each touch result to be a
 * TabController.FeedType and opens that tab. A result of any other type throws ClassCastException.
 */
package de.teldatix.android.eyeguidecf.activities;

import de.teldatix.android.eyeguidecf.config.tabs.TabController;
import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

class ResultCallbackListener implements TargetOverlayView.TouchListener {
    final EgcfFragmentActivity activity;

    ResultCallbackListener(EgcfFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouch(Object result) {
        TabController.FeedType feedtype = (TabController.FeedType) result;
        activity.openTab(feedtype);
    }
}
