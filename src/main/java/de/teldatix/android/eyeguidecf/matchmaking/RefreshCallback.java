/*
 * Callback that updates the fragment's matchmaking web view state after a successful reply.
 * Failures show the network error notice, except a 403, which is ignored and leaves the state
 * unchanged.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

class RefreshCallback implements ResponseCallback {
    final MatchmakingFragment owner;

    RefreshCallback(MatchmakingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        owner.updateMatchmakingState(owner.webView, false);
    }

    @Override
    public void onHttpError(int statusCode, final String message) {
        // A 403 is excluded here, and no other method of this class handles it.
        if (statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
            // notify user
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }

    @Override
    public void onException(Exception exception) {
        // notify user
        MatchmakingUtils.showNetworkError(owner.getContext());
    }
}
