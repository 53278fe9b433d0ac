/*
 * Handles a server reply whose body is applied to the stored session contact. A parsable body is
 * read into the session and saved, then a refresh of the fragment's listener is posted to the UI
 * thread. A 403 clears and saves the stored match-request flag and posts a refresh the same way.
 * Other HTTP errors and exceptions only show the network error notice.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ChatLoadCallback implements ResponseCallback {
    final MatchmakingFragment owner;

    ChatLoadCallback(MatchmakingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        // update user session state
        final Contact session = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance()
                                                                      .getApplicationContext());
        try {
            // If the body is not valid JSON, the exception is logged together with the raw body,
            // and neither the save nor the refresh happens.
            session.fromJson(new JSONObject(result), null);
            MatchmakingApi.saveUser(session);

            // When getActivity() returns null the refresh is skipped, but the session stays saved.
            if (owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new ChatViewRefreshTask(this));
            }
        }
        catch (JSONException e) {
            AppLogger.logThrowable(result, e);
        }
    }

    @Override
    public void onHttpError(int statusCode, String message) {
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // update user session state
            final Contact session = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance()
                                                                          .getApplicationContext());
            session.isMatchRequested = false;
            MatchmakingApi.saveUser(session);

            if (owner.getActivity() != null) {
                // This is the same listener refresh as on success, posted through
                // ChatViewRetryTask.
                owner.getActivity().runOnUiThread(new ChatViewRetryTask(this));
            }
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
