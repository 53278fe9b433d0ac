/*
 * Result callback that opens its stored uri through the fragment's listener, whatever boolean
 * result it receives.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.net.Uri;

class UriOpenCallback implements MatchmakingFragment.BooleanCallback {
    final MatchmakingFragment owner;
    final Uri uri;

    UriOpenCallback(MatchmakingFragment owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void onResult(boolean result) {
        owner.listener.openUri(uri);
    }
}
