package app.geo;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;

import java.util.List;

/**
 * Represents a geographic zone that can contain multiple circular areas with associated
 * metadata like icons, labels, and priority.
 */
public class GeoZone {

    /**
     * Represents a circular area within a GeoZone with a center point and radius.
     */
    private class Circle {
        /** The latitude of the circle's center point */
        private double latitude;

        /** The longitude of the circle's center point */
        private double longitude;

        /** The radius of the circle in meters */
        private int radius;

        /**
         * Gets the longitude of the circle's center point.
         *
         * @return the longitude coordinate
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * Gets the latitude of the circle's center point.
         *
         * @return the latitude coordinate
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * Gets the radius of the circle.
         *
         * @return the radius in meters
         */
        public int getRadius() {
            return radius;
        }
    }

    /** The unique name/identifier of the geo zone */
    private String name;

    /** The label text to display for this zone */
    private String label;

    /** The icon bitmap to display for this zone */
    private Bitmap icon;

    /** The priority of the zone */
    private int priority;

    /** Whether this zone is enabled */
    private boolean enabled;

    /** The latitude of the zone's geographic position */
    private double latitude;

    /** The longitude of the zone's geographic position */
    private double longitude;

    /** The list of circular areas that comprise this geo zone */
    private List<Circle> circles;

    /** Cached pixel coordinates for rendering */
    private Point pixelPosition;

    /** The view key used for cached pixel position calculations */
    private String pixelKey;

    /**
     * Checks if the given location is inside any of the zone's circular areas.
     *
     * @param location the location to check
     * @return true if the location is inside any circle of this zone, false otherwise
     */
    public boolean isInside(Location location) {
        // A null location is never inside.
        if(location != null) {
            // Check against each circle in the zone
            for (Circle circle : this.circles) {
                float distance[] = new float[3];
                // Calculate distance between zone circle center and the given location
                Location.distanceBetween(circle.getLatitude(), circle.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
                // The test is strictly less than the radius, so a point exactly on the circle is
                // outside. The first matching circle ends the loop, and an empty circle list never
                // matches.
                if (distance[0] < (circle.getRadius()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Gets the unique name/identifier of the geo zone.
     *
     * @return the zone's name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the icon bitmap to display for this zone.
     *
     * @return the zone's icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Gets the label text to display for this zone.
     *
     * @return the zone's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the priority of the zone.
     *
     * @return the zone's priority level
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Checks whether this zone is enabled.
     *
     * @return true if the zone is enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets the geographic location (center position) of this zone.
     *
     * @return a Location object representing the zone's geographic position
     */
    public Location getLocation() {
        // A new Location is built on every call, so callers may change it without affecting this
        // zone. The provider name plays no part in the coordinates.
        Location location = new Location("provider");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /**
     * Gets the pixel position of this zone for rendering on screen.
     * The position is cached and only recalculated when nothing is cached yet
     * or when requested with a different view key.
     *
     * @param viewKey a unique identifier for the current view configuration
     * @param bounds the geographic bounds of the current view
     * @param viewWidth the width of the view in pixels
     * @param viewHeight the height of the view in pixels
     * @param rotationDegrees the current rotation of the view in degrees
     * @return the pixel coordinates for rendering this zone
     */
    public Point getPixelPosition(String viewKey, GeoBounds bounds, int viewWidth, int viewHeight, float rotationDegrees) {
        // Recalculate pixel position if not cached or if the view key has changed
        if(this.pixelPosition == null || !this.pixelKey.equals(viewKey)) {
            // The cache is keyed only on viewKey. If bounds, size or rotation change under the
            // same key, the old position comes back, so the key must change whenever any of them
            // does. toPixel cannot return null here, because getLocation never returns null.
            this.pixelPosition = bounds.toPixel(this.getLocation(), viewWidth, viewHeight, rotationDegrees);
            // viewKey must not be null: storing null here makes the next call throw in
            // pixelKey.equals.
            this.pixelKey = viewKey;
        }
        return pixelPosition;
    }
}
