/*
 * Runnable that passes its stored JSON object to the owning fragment's parseVisitingProfile when
 * run, so the call can be queued.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import org.json.JSONObject;

class ApplyJsonTask implements Runnable {
    final MatchmakingFragment owner;
    final JSONObject json;

    ApplyJsonTask(MatchmakingFragment owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        owner.parseVisitingProfile(json);
    }
}
