// Stand-in for the Matomo Android SDK (org.matomo.sdk, not served here): the app-wide instance
// that trackers are built for; nothing is sent over the network.
package org.matomo.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Matomo {

    private static Matomo instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private Matomo() {
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo();
        }
        return instance;
    }

    synchronized void add(Tracker tracker) {
        trackers.add(tracker);
    }

    /** The trackers built for this instance, oldest first. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
