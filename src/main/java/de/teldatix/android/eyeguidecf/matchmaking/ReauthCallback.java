/*
 * Callback for a request whose successful reply needs no handling. A 403 clears and saves the
 * stored match-request flag and then updates the fragment's matchmaking state in its web view. Any
 * other HTTP error or exception shows the network error notice.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

class ReauthCallback implements ResponseCallback {
    final MatchmakingFragment owner;

    ReauthCallback(MatchmakingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) { /* do nothing */ }

    @Override
    public void onHttpError(int statusCode, String message) {
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            final Contact session = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance()
                                                                          .getApplicationContext());
            session.isMatchRequested = false;
            MatchmakingApi.saveUser(session);
            // Unlike the other 403 handlers in this package, no notice is shown here; only the
            // state is updated.
            owner.updateMatchmakingState(owner.webView, false);
        }
        else {
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }

    @Override
    public void onException(Exception exception) {
        MatchmakingUtils.showNetworkError(owner.getContext());
    }
}
