package de.teldatix.android.eyeguidecf.matchmaking;

import org.json.JSONObject;

class LoadJsonTask implements Runnable {
    final MatchmakingFragment owner;
    final JSONObject json;

    LoadJsonTask(MatchmakingFragment owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    /**
     * Wraps onAccountProfile so the given JSON can be applied as a Runnable.
     */
    @Override
    public void run() {
        owner.onAccountProfile(json);
    }
}
