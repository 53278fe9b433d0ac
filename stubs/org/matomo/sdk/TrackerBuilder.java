// Stand-in for the Matomo Android SDK (org.matomo.sdk, not served here).
package org.matomo.sdk;

public class TrackerBuilder {

    private final String apiUrl;
    private final int siteId;

    public TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    public Tracker build(Matomo matomo) {
        // Unlike the SDK's tracker, this one stores hits instead of sending them to apiUrl.
        Tracker tracker = new Tracker(apiUrl, siteId);
        matomo.add(tracker);
        return tracker;
    }
}
