package de.teldatix.android.eyeguidecf.hall;

import android.content.Context;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.beacon.EgBeacon;

import java.util.LinkedList;

/**
 * The hall a beacon stands in: its iBeacon major number names the hall. Also the app's own sink
 * for analytics hits (AnalyticsTracker hands it every hit): while tracking is allowed (setting
 * "googleAnalyticsEnabled") it keeps the latest hits.
 */
public final class HallCodes {

    private static final int MAX_HITS = 100;

    private static boolean trackingEnabled;

    private static final LinkedList<String[]> hits = new LinkedList<>();

    private HallCodes() {
    }

    public static String getHallCode(EgBeacon beacon) {
        return Integer.toString(beacon.getMajor());
    }

    public static synchronized void init(Context context) {
        trackingEnabled = EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("googleAnalyticsEnabled", false);
    }

    public static synchronized void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
        if (!enabled) {
            hits.clear();
        }
    }

    /** Keeps the hit (action, label, category, value) while tracking is allowed. */
    public static synchronized void trackEvent(String action, String label, String category, Long value) {
        if (!trackingEnabled) {
            return;
        }
        hits.add(new String[] { action, label, category, value != null ? value.toString() : null });
        if (hits.size() > MAX_HITS) {
            hits.removeFirst();
        }
    }
}
