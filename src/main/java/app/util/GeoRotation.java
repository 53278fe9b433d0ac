package app.util;

/**
 * Small geometry helpers of the map library: rotating a point about a centre, turning a zoom
 * into a tile sample level, clamping.
 */
public final class GeoRotation {

    private GeoRotation() {
    }

    /**
     * Rotates the point in place about the centre by the given degrees (counter-clockwise for
     * positive angles in a right-handed frame).
     */
    public static void rotate(double[] point, double[] center, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double dx = point[0] - center[0];
        double dy = point[1] - center[1];
        point[0] = center[0] + dx * cos - dy * sin;
        point[1] = center[1] + dx * sin + dy * cos;
    }

    /**
     * Turns a shrink factor (1 / zoom) into a power-of-two exponent: the largest level whose
     * sample size 2^level still does not exceed the factor. Factors up to 1 give 0.
     */
    public static int toSampleSize(float factor) {
        if (!(factor > 1f)) {
            return 0;
        }
        return (int) Math.floor(Math.log(factor) / Math.log(2));
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }
}
