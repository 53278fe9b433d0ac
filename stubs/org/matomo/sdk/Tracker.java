// Stand-in for the Matomo Android SDK (org.matomo.sdk, not served here): records the hits it is
// given, with site id, visitor and user id, instead of dispatching them.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {

    private final String apiUrl;
    private final int siteId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private long sessionTimeout;
    private String userId;
    private String visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setSessionTimeout(long milliseconds) {
        this.sessionTimeout = milliseconds;
        return this;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public Tracker setVisitorId(String visitorId) {
        this.visitorId = visitorId;
        return this;
    }

    public synchronized Tracker track(TrackMe trackMe) {
        Map<String, String> hit = trackMe.toMap();
        hit.put("url", apiUrl);
        hit.put("idsite", Integer.toString(siteId));
        hit.put("_id", visitorId);
        if (userId != null) {
            hit.put("uid", userId);
        }
        hits.add(hit);
        return this;
    }

    /** The hits tracked so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
