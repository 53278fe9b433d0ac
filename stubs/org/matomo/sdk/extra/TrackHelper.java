// Stand-in for the Matomo Android SDK (org.matomo.sdk.extra, not served here): builds event hits.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;

/**
 * Builds event hits as TrackMe parameters; unlike Matomo's, this EventBuilder has no
 * with(Tracker), only build().
 */
public class TrackHelper {

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class EventBuilder {
        private final String category;
        private final String action;
        private String name;
        private Float value;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder value(Float value) {
            this.value = value;
            return this;
        }

        public TrackMe build() {
            return new TrackMe()
                    .set("e_c", category)
                    .set("e_a", action)
                    .set("e_n", name)
                    .set("e_v", value != null ? value.toString() : null);
        }
    }
}
