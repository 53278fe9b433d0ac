/*
 * Handles the reply to a person profile request from the details fragment, for a caller that waits
 * on the shared semaphore. A successful body is parsed into a ContactProfile and stored as the
 * fragment's person. A 403 clears and saves the stored match-request flag and shows the
 * confirmation-lost notice, while other failures show the network error notice.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

class SyncCallback implements ResponseCallback {
    final PersonDetailsFragment owner;
    final Semaphore semaphore;

    SyncCallback(PersonDetailsFragment owner, Semaphore semaphore) {
        this.owner = owner;
        this.semaphore = semaphore;
    }

    @Override
    public void onSuccess(final String result) {
        try {
            final JSONObject json = new JSONObject(result);
            owner.person = ContactProfile.fromJson(json);
        }
        catch (JSONException e) {
            // Unparsable JSON leaves the previous person in place; the error is logged, and the
            // semaphore is still released below.
            AppLogger.logNetworkAware(PersonDetailsFragment.class, e);
        }

        // Each of the three methods ends with a release, so a waiting thread is woken on success,
        // HTTP error or exception alike; removing one would leave that thread blocked.
        semaphore.release();
    }

    @Override
    public void onHttpError(int statusCode, String message) {
        // A 403 clears the stored match flag; the notice uses the application context, so it does
        // not depend on getContext().
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // update user session state
            final Contact session = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance()
                                                                          .getApplicationContext());
            session.isMatchRequested = false;
            MatchmakingApi.saveUser(session);

            MatchmakingUtils.showConfirmationLost(EyeGuideCFApp.getInstance()
                                                               .getApplicationContext());
        }
        else {
            MatchmakingUtils.showNetworkError(owner.getContext());
        }

        semaphore.release();
    }

    @Override
    public void onException(Exception e) {
        MatchmakingUtils.showNetworkError(owner.getContext());

        semaphore.release();
    }
}
