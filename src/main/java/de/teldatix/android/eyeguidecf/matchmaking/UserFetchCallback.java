/*
 * Handles the reply to a user status request. The body's "confirmed" boolean becomes the session's
 * match-request flag, and the presence of a "user" object becomes the confirmed result. When that
 * object exists, it and a LoginCompleteTask are handed to the session's loadPhoto; otherwise the
 * task runs at once, saving the session and notifying the listener. Errors other than 403 show the
 * network notice only when showError is set.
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

class UserFetchCallback implements ResponseCallback {
    final MatchmakingFragment owner;
    final MatchmakingFragment.BooleanCallback listener;
    final boolean showError;

    UserFetchCallback(MatchmakingFragment owner, MatchmakingFragment.BooleanCallback listener, boolean showError) {
        this.owner = owner;
        this.listener = listener;
        this.showError = showError;
    }

    @Override
    public void onSuccess(final String result) {
        final Contact session = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance()
                                                                      .getApplicationContext());

        try {
            final JSONObject json = new JSONObject(result);

            // getBoolean throws if "confirmed" is missing, so such a reply is only logged, and
            // nothing is saved or reported.
            session.isMatchRequested = json.getBoolean("confirmed");
            final boolean confirmed = json.has("user");

            // For example, {"confirmed":true} gives hasUser true and confirmed false, while
            // {"confirmed":false,"user":{}} gives both true.
            final boolean hasUser = confirmed || session.isMatchRequested;
            final Runnable saveTask = new LoginCompleteTask(this, session, hasUser, confirmed);

            // the user data is applied before the session is saved
            if (confirmed) {
                final JSONObject data = json.getJSONObject("user");
                session.loadPhoto(owner, data, saveTask);
            }
            else {
                saveTask.run();
            }
        }
        catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHttpError(int statusCode, String message) {
        if (statusCode != HttpURLConnection.HTTP_FORBIDDEN && showError) {
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }

    @Override
    public void onException(Exception exception) {
        if (showError) {
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }
}
