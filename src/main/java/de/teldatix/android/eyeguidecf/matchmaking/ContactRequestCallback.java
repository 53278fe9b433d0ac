/*
 * Handles the server reply to a contact request sent from the person details screen. It reaches
 * that fragment through the send listener and the dialog listener that created it. A successful
 * body containing an "error" object shows that object's message in an error dialog; any other
 * parsable body disables the input and the button and relabels the button. A 403 clears and saves
 * the stored match-request flag, shows the confirmation-lost notice and refreshes. Other HTTP
 * errors and exceptions show the network error notice.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ContactRequestCallback implements ResponseCallback {
    final ContactRequestSendListener owner;

    ContactRequestCallback(ContactRequestSendListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        try {
            final JSONObject json = new JSONObject(result);

            // A successful reply can still carry a failure. For example,
            // {"error":{"message":"..."}} shows that message and leaves the form editable.
            if (json.has("error")) {
                final JSONObject error = json.getJSONObject("error");
                MatchmakingUtils.showErrorDialog(owner.owner.fragment.getContext(), error.optString("message"));
            }
            else {
                // prevent any further input
                owner.owner.fragment.contactRequestButton.setEnabled(false);
                owner.owner.fragment.contactRequestInput.setEnabled(false);
                owner.owner.fragment.contactRequestButton.setText(R.string.mm_contact_request_send);
            }
        }
        catch (JSONException e) {
            // A body that is not JSON is only logged; the form stays enabled and no dialog
            // appears.
            AppLogger.logException(e);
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

            MatchmakingUtils.showConfirmationLost(EyeGuideCFApp.getInstance()
                                                               .getApplicationContext());
            owner.owner.fragment.listener.refresh();
        }
        else {
            MatchmakingUtils.showNetworkError(owner.owner.fragment.getContext());
        }
    }

    @Override
    public void onException(Exception exception) {
        MatchmakingUtils.showNetworkError(owner.owner.fragment.getContext());
    }
}
