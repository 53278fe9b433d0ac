/*
 * Handles the server reply to a profile save started from ProfileEditFragment. A success leads to
 * the email reconfirmation dialog, to the confirmation dialog for a new profile, or straight back.
 * Failures show an error; a 403 and an exception also leave the screen, while other HTTP errors
 * keep it open.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SaveResponseCallback implements ResponseCallback {
    final ProfileEditFragment owner;

    SaveResponseCallback(ProfileEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            AppLogger.logException(e);
            // An unparsable body is treated like a network failure: an error is shown and the
            // fragment goes back.
            onException(e);
            return;
        }

        // optBoolean yields false when the key is missing, so a plain success skips the
        // reconfirmation dialog.
        if (json.optBoolean("reconfirm")) {
            MatchmakingUtils.showEmailReconfirmationDialog(owner.getContext(), new ReconfirmDialogListener(this));
        } else {
            if (owner.isNewProfile) {
                MatchmakingUtils.showEmailConfirmationDialog(owner.getContext(), new ContinueDialogListener(this));
                // The login is tracked only when a login type was recorded.
                if (!TextUtils.isEmpty(owner.loginType)) {
                    AnalyticsTracker.getInstance().trackMatchmakingLogin(owner.loginType);
                }
            } else {
                owner.listener.handleBack();
            }
        }
    }

    @Override
    public void onHttpError(int httpStatusCode, String httpStatusMessage) {
        // On 403 the locally stored user has isMatchRequested cleared and is saved again before
        // the not-saved message is shown and the fragment goes back.
        if (httpStatusCode == 403) {
            Contact profile = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance().getApplicationContext());
            profile.isMatchRequested = false;
            MatchmakingApi.saveUser(profile);

            MatchmakingUtils.showErrorDialog(owner.getContext(), owner.getString(R.string.mm_data_not_saved));
            owner.listener.handleBack();
        } else if (!TextUtils.isEmpty(httpStatusMessage)) {
            MatchmakingUtils.showErrorDialog(owner.getContext(), httpStatusMessage);
        } else {
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }

    @Override
    public void onException(Exception e) {
        MatchmakingUtils.showNetworkError(owner.getContext());
        owner.listener.handleBack();
    }
}
