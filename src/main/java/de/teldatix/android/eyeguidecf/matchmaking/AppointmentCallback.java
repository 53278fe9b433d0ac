/*
 * Handles the server reply to an appointment request made from the chat fragment. On success the
 * reply body becomes the fragment's pending messages and the load task reference is cleared before
 * isRssFeedPage is called. A 403 clears and saves the stored match-request flag, shows the
 * confirmation-lost notice and reopens the listener's current page. Any other HTTP error or
 * exception shows a short failure toast and refreshes the listener.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

class AppointmentCallback implements ResponseCallback {
    final ChatFragment owner;

    AppointmentCallback(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String body) {
        // Clearing loadTask before isRssFeedPage runs means that call already sees no pending
        // task.
        owner.loadTask = null;
        owner.pendingMessages = body;

        owner.isRssFeedPage();
    }

    @Override
    public void onHttpError(int statusCode, String message) {
        // On 403 loadTask is left as it is; only the other branches clear it.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // update user session state
            owner.currentUser.isMatchRequested = false;
            MatchmakingApi.saveUser(owner.currentUser);

            MatchmakingUtils.showConfirmationLost(EyeGuideCFApp.getInstance()
                                                               .getApplicationContext());
            owner.listener.openUri(owner.listener.getCurrentPage());
        }
        else {
            owner.loadTask = null;
            Toast.makeText(EyeGuideCFApp.getInstance(), R.string.exhibitor_details_appointment_request_failed,
                           Toast.LENGTH_SHORT)
                 .show();

            owner.listener.refresh();
        }
    }

    @Override
    public void onException(Exception e) {
        owner.loadTask = null;
        Toast.makeText(EyeGuideCFApp.getInstance(), R.string.exhibitor_details_appointment_request_failed,
                       Toast.LENGTH_SHORT)
             .show();

        owner.listener.refresh();
    }
}
