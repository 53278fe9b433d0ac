package de.teldatix.android.eyeguidecf.matchmaking;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.net.HttpURLConnection;

/**
 * Every outcome except a 403 clears the web view history and updates the matchmaking state.
 */
class RegistrationCallback implements ResponseCallback {
    final MatchmakingFragment owner;
    final boolean isRegistration;
    final String registrationId;

    RegistrationCallback(MatchmakingFragment owner, boolean isRegistration, String registrationId) {
        this.owner = owner;
        this.isRegistration = isRegistration;
        this.registrationId = registrationId;
    }

    @Override
    public void onSuccess(final String result) {
        // Cleared even when getContext() returns null, so back navigation can't return to pages shown
        // before this response.
        owner.webView.clearHistory();

        // The dialogs need getContext() and are skipped when it returns null; a registration gets a plain
        // notice, a login the e-mail dialog whose button reloads matchmaking.
        if (owner.getContext() != null) {
            owner.updateMatchmakingState(owner.webView, false);

            // inform user
            if (isRegistration) {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
                builder.setMessage(R.string.registration_complete);
                builder.setPositiveButton(R.string.ok_text, new NoOpDialogListener(this));
                builder.create().show();
            }
            else {
                MatchmakingUtils.showEmailConfirmationDialog(owner.getContext(), new RetryDialogListener(this));
            }
        }

        // Tracked on every success, even when no dialog was shown.
        AnalyticsTracker.getInstance().trackMatchmakingLogin(registrationId);
    }

    @Override
    public void onHttpError(int statusCode, String message) {
        // A 403 is ignored: history and state stay unchanged and no error is shown.
        if (statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
            owner.webView.clearHistory();

            owner.updateMatchmakingState(owner.webView, false);

            // notify user
            MatchmakingUtils.showNetworkError(owner.getContext());
        }
    }

    @Override
    public void onException(Exception exception) {
        owner.webView.clearHistory();

        owner.updateMatchmakingState(owner.webView, false);

        // notify user
        MatchmakingUtils.showNetworkError(owner.getContext());
    }
}
