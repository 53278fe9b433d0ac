/*
 * Final step after UserFetchCallback has read a user reply. It saves the session, refreshes the
 * fragment's matchmaking state when the reply showed a user or a match request, and then reports
 * the confirmed flag to the waiting listener, if there is one.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

class LoginCompleteTask implements Runnable {
    final UserFetchCallback parent;
    final Contact session;
    final boolean hasUser;
    final boolean confirmed;

    LoginCompleteTask(UserFetchCallback parent, Contact session, boolean hasUser, boolean confirmed) {
        this.parent = parent;
        this.session = session;
        this.hasUser = hasUser;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        MatchmakingApi.saveUser(session);

        if (hasUser) {
            parent.owner.updateMatchmakingState(parent.owner.webView, false);
        }

        if (parent.listener != null) {
            parent.listener.onResult(confirmed);
        }
    }
}
