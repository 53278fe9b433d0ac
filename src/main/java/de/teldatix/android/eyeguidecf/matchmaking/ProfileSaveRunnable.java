package de.teldatix.android.eyeguidecf.matchmaking;

import org.json.JSONObject;

/**
 * Runs owner.parseLinkedInProfile later as a Runnable. Both JSON objects are fixed at
 * construction.
 */
class ProfileSaveRunnable implements Runnable {
    final MatchmakingFragment owner;
    final JSONObject payload;
    final JSONObject metadata;

    ProfileSaveRunnable(final MatchmakingFragment owner, final JSONObject payload, final JSONObject metadata) {
        this.owner = owner;
        this.payload = payload;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        owner.parseLinkedInProfile(payload, metadata);
    }
}
