package de.teldatix.android.eyeguidecf.util;

import android.graphics.PointF;
import android.location.Location;

import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;

/**
 * Converts between plan coordinates of a hall map and geographic positions, and measures between
 * positions. A map is placed on the globe by its origin (the latitude and longitude of plan point
 * 0,0) and its orientation (degrees, clockwise from north to the plan's up direction); plan
 * x grows to the right, y downwards, one plan unit being METERS_PER_UNIT metres. Over the extent of
 * a fair ground the earth is taken as flat around the origin.
 */
public final class CoordinateConverter {

    /** Metres per plan unit (plan coordinates are in decimetres). */
    public static final double METERS_PER_UNIT = 0.1;
    private static final double EARTH_RADIUS = 6371000.0;

    private CoordinateConverter() {
    }

    /** Plan point (x, y) of a map to out = {latitude, longitude}. */
    public static void toGeo(double x, double y, double[] out, double originLatitude, double originLongitude,
            double orientation) {
        double right = x * METERS_PER_UNIT;
        double up = -y * METERS_PER_UNIT;
        double theta = Math.toRadians(orientation);
        double east = right * Math.cos(theta) + up * Math.sin(theta);
        double north = -right * Math.sin(theta) + up * Math.cos(theta);
        out[0] = originLatitude + Math.toDegrees(north / EARTH_RADIUS);
        out[1] = originLongitude + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(originLatitude))));
    }

    /**
     * Geographic position to out = {x, y} on a map, the inverse of toGeo; round gives whole plan
     * units.
     */
    public static void toLocal(double latitude, double longitude, float[] out, double originLatitude,
            double originLongitude, double orientation, boolean round) {
        double north = Math.toRadians(latitude - originLatitude) * EARTH_RADIUS;
        double east = Math.toRadians(longitude - originLongitude) * EARTH_RADIUS * Math.cos(Math.toRadians(originLatitude));
        double theta = Math.toRadians(orientation);
        double right = east * Math.cos(theta) - north * Math.sin(theta);
        double up = east * Math.sin(theta) + north * Math.cos(theta);
        double x = right / METERS_PER_UNIT;
        double y = -up / METERS_PER_UNIT;
        out[0] = (float) (round ? Math.round(x) : x);
        out[1] = (float) (round ? Math.round(y) : y);
    }

    /** A plan point of one map in the plan coordinates of another, through their geo placement. */
    public static PointF convert(float x, float y, Karte from, Karte to) {
        double[] geo = new double[2];
        toGeo(x, y, geo, from.getOriginX(), from.getOriginY(), from.getOrientation());
        float[] local = new float[2];
        toLocal(geo[0], geo[1], local, to.getOriginX(), to.getOriginY(), to.getOrientation(), false);
        return new PointF(local[0], local[1]);
    }

    /**
     * From {lat, lon} to {lat, lon}: out[0] the distance in metres, out[1] the initial bearing in
     * degrees (clockwise from north, -180..180).
     */
    public static void computeDistanceAndBearing(double[] from, double[] to, double[] out) {
        float[] result = new float[2];
        Location.distanceBetween(from[0], from[1], to[0], to[1], result);
        out[0] = result[0];
        out[1] = result[1];
    }

    /** The angle between two plan vectors, in radians (0..pi). */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        double lengths = Math.hypot(x1, y1) * Math.hypot(x2, y2);
        if (lengths == 0) {
            return 0.0;
        }
        double cos = (x1 * x2 + y1 * y2) / lengths;
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
    }
}
