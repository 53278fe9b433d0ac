package app.geo;

/**
 * Defines the different tracking modes for position and direction sensing.
 */
public enum TrackingMode {
    NOTHING,            // No tracking is enabled
    ALL,                // All tracking features are enabled
    ONLY_DIRECTION,     // Only directional tracking is enabled
    ONLY_PITCH,         // Only pitch (vertical rotation) tracking is enabled
    DIRECTION_AND_PITCH; // Both directional and pitch tracking are enabled

    /**
     * Determines whether direction tracking is enabled for the given tracking mode.
     * Direction tracking is enabled for ALL, ONLY_DIRECTION and DIRECTION_AND_PITCH modes.
     *
     * @param trackingMode the tracking mode to check
     * @return true if direction tracking is enabled, false otherwise
     */
    public static boolean isDirectionEnabled(TrackingMode trackingMode) {
        // A switch on a null enum throws NullPointerException, so null is handled first.
        if(trackingMode == null) return false; // Return false for null input

        // Determine if direction tracking should be enabled based on the mode
        return switch(trackingMode) {
            // The switch expression has no default, so adding a constant to this enum fails to
            // compile until it is listed here.
            case NOTHING -> false;             // No tracking enabled
            case ALL, ONLY_DIRECTION -> true; // Direction tracking enabled
            case ONLY_PITCH -> false;         // Only pitch tracking enabled
            case DIRECTION_AND_PITCH -> true; // Both direction and pitch tracking enabled
        };
    }
}
