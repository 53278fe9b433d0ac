/*
 * Click handler that sends the activity to its home URI through onUriReceived, without clearing
 * the history first.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final EgcfFragmentActivity activity;

    ReloadClickListener(EgcfFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onUriReceived(activity.getHomeUri());
    }
}
