package app.geo;

import android.graphics.Point;
import android.location.Location;

import app.util.GeoRotation;

/**
 * Represents geographic bounds defined by minimum and maximum latitude/longitude coordinates.
 * Provides functionality for checking if locations are within bounds and converting geographic
 * coordinates to pixel coordinates for rendering on screen.
 * Supports coordinate rotation for use with rotated views.
 */
public class GeoBounds {

    /** The minimum longitude boundary */
    private final double minLongitude;

    /** The minimum latitude boundary */
    private final double minLatitude;

    /** The maximum longitude boundary */
    private final double maxLongitude;

    /** The maximum latitude boundary */
    private final double maxLatitude;

    /** Flag indicating if latitude bounds need to be swapped */
    private boolean swapped = false;

    /**
     * Constructs geographic bounds from minimum and maximum coordinates.
     * If maxLatitude is less than minLatitude, the bounds are marked as swapped.
     *
     * @param minLongitude minimum longitude boundary
     * @param minLatitude minimum latitude boundary
     * @param maxLongitude maximum longitude boundary
     * @param maxLatitude maximum latitude boundary
     */
    public GeoBounds(double minLongitude, double minLatitude, double maxLongitude, double maxLatitude) {
        this.minLongitude = minLongitude;
        this.minLatitude = minLatitude;
        this.maxLongitude = maxLongitude;
        this.maxLatitude = maxLatitude;
        // Only latitude may be given in either order. Longitude is used as given: with
        // maxLongitude below minLongitude the span is negative and no point is ever contained.
        if(maxLatitude < minLatitude)
            swapped = true;
    }

    /**
     * Gets the span of latitude (vertical extent) of the bounds.
     *
     * @return the absolute difference between min and max latitude
     */
    private double getLatitudeSpan() {
        // The absolute value keeps the span positive whether or not the latitudes are swapped.
        return Math.abs(this.minLatitude - this.maxLatitude);
    }

    /**
     * Gets the span of longitude (horizontal extent) of the bounds.
     *
     * @return the difference between max and min longitude
     */
    private double getLongitudeSpan() {
        return this.maxLongitude - this.minLongitude;
    }

    /**
     * Calculates the width of the bounds in meters.
     * Uses the Location.distanceBetween method for accurate distance calculation.
     *
     * @return the width in meters
     */
    public float getWidthMeters() {
        float distance[] = new float[3];
        // This is measured along minLatitude only; at the other latitude edge the same longitude
        // span covers a different distance. distance[0] holds the distance, and the other slots
        // receive bearings.
        Location.distanceBetween(this.minLatitude, this.minLongitude, this.minLatitude, this.maxLongitude, distance);
        return distance[0];
    }

    /**
     * Checks if a location is within the bounds after applying rotation.
     * This method rotates the location coordinates before testing if they're within bounds.
     *
     * @param location the location to test
     * @param rotationDegrees the rotation angle in degrees
     * @return true if the rotated location is within bounds
     */
    public boolean containsLocation(Location location, Float rotationDegrees) {
        return location == null ? false : containsPoint(location.getLatitude(), location.getLongitude(), rotationDegrees);
    }

    /**
     * Checks if a geographic point is within the bounds after applying rotation.
     * This method rotates the point coordinates around the center of the bounds
     * before testing if they're within the unrotated bounds.
     *
     * @param latitude the latitude of the point to test
     * @param longitude the longitude of the point to test
     * @param rotationDegrees the rotation angle in degrees
     * @return true if the rotated point is within bounds
     */
    public boolean containsPoint(double latitude, double longitude, Float rotationDegrees) {
        double minValue = this.minLatitude;
        double maxValue = this.maxLatitude;
        if(this.swapped) {
            minValue = this.maxLatitude;
            maxValue = this.minLatitude;
        }

        // A null or zero rotation skips this step. The point, not the box, is rotated about the
        // box's midpoint, so the box stays axis-aligned.
        if(rotationDegrees != null && (rotationDegrees != 0)) {
            double rotationCenter[] = { minValue + (this.getLatitudeSpan() / 2),
                                        this.minLongitude + (this.getLongitudeSpan() / 2) };
            // The point is rotated in place
            double rotatedPoint[] = { latitude, longitude };
            GeoRotation.rotate(rotatedPoint, rotationCenter, rotationDegrees);
            latitude = rotatedPoint[0];
            longitude = rotatedPoint[1];
        }

        // All four edges are inclusive.
        if(latitude >= minValue && latitude <= maxValue && longitude >= this.minLongitude && longitude <= this.maxLongitude)
            return true;
        return false;
    }

    /**
     * Converts a geographic location to pixel coordinates for rendering.
     * Applies rotation first, then maps the location to pixel space based on the
     * target width and height, handling coordinate system differences.
     *
     * @param location the location to convert
     * @param width the target pixel width
     * @param height the target pixel height
     * @param rotationDegrees the rotation angle in degrees
     * @return the pixel coordinates, or null if location is null
     */
    public Point toPixel(Location location, int width, int height, Float rotationDegrees) {
        if(location != null) {

            double minValue = this.minLatitude;
            double maxValue = this.maxLatitude;
            if(this.swapped) {
                minValue = this.maxLatitude;
                maxValue = this.minLatitude;
            }

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            if(rotationDegrees != null && (rotationDegrees != 0)) {
                double rotationCenter[] = { minValue + (this.getLatitudeSpan() / 2),
                                            this.minLongitude + (this.getLongitudeSpan() / 2) };

                // The point is rotated in place
                double rotatedPoint[] = { latitude, longitude };
                GeoRotation.rotate(rotatedPoint, rotationCenter, rotationDegrees);

                latitude = rotatedPoint[0];
                longitude = rotatedPoint[1];
            }

            // latRel is 0 at the lower latitude and 1 at the higher. Points outside the bounds
            // give values outside 0..1 and are not clamped.
            double latRel = (latitude - Math.min(minValue, maxValue))/ this.getLatitudeSpan();
            double lonRel = (longitude - this.minLongitude) / this.getLongitudeSpan();

            double pixelX = width * lonRel;
            double pixelY = height * latRel;
            // Either way, the constructor's minLatitude lands on row 0 and maxLatitude on row
            // height. Example: minLatitude 10, maxLatitude 0, height 100, latitude 8: latRel 0.8,
            // pixelY = 100 - 80 = 20.
            if(this.swapped)
                pixelY = height - height * latRel;

            // The cast truncates toward zero, so 19.9 becomes 19 and -0.5 becomes 0.
            return new Point((int)pixelX, (int)pixelY);
        }
        return null;
    }
}
