/*
 * Handles the server reply to a MatchmakingApi delete request. On success the reply body is the
 * remaining time; the stored version key and the cached current user are cleared, and the
 * DeleteCallback receives the time. On failure a message is shown and the DeleteCallback is not
 * called.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

final class LogoutCallback implements ResponseCallback
{
    final MatchmakingApi.DeleteCallback callback;
    final Context context;

    LogoutCallback(MatchmakingApi.DeleteCallback callback, Context context)
    {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(String response)
    {
        // A non-numeric body throws NumberFormatException before any state is cleared.
        int timeRemaining = Integer.parseInt(response);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EyeGuideCFApp.getInstance());
        preferences.edit().remove(MatchmakingApi.getVersionKey()).apply();
        MatchmakingApi.currentUser = null;

        callback.onDeleted(timeRemaining);
    }

    @Override
    public void onHttpError(int code, String errorMessage)
    {
        // 403 means the match confirmation was lost, so the saved user's request flag is cleared
        // before the notice is shown.
        if ( code == 403 )
        {
            Contact currentUser = MatchmakingApi.loadUser(context);
            currentUser.isMatchRequested = false;
            MatchmakingApi.saveUser(currentUser);

            MatchmakingUtils.showConfirmationLost(context);
        }
        else
        {
            MatchmakingUtils.showNetworkError(context);
        }
    }

    @Override
    public void onException(Exception e)
    {
        MatchmakingUtils.showNetworkError(context);
    }
}
