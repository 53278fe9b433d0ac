package app.geo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;

import de.teldatix.android.eyeguidemap.lib.graphic.PinPivot;

/**
 * Represents a polygon area on the map.
 * Holds the polygon geometry together with visual styling, animation and interaction properties.
 */
public class PolygonArea {

    /** Unique identifier for this polygon area */
    private final String key;

    /** The vertices that define the polygon shape */
    private PointF[] vertices;

    /** The calculated centroid (geometric center) of the polygon */
    private PointF centroid;

    /** The center point based on bounding box calculation */
    private PointF center;

    /** The bounding rectangle that encompasses the entire polygon */
    private final RectF bounds;

    /** The Path object representing the polygon shape for rendering */
    private final Path path;

    /** Touch radius in pixels */
    private int touchRadius;

    /** Display title for the area */
    private String title;

    /**
     * Enumeration defining different animation types that can be applied to the area
     */
    public enum AnimationType { ANIMATION_TYPE_NONE, ANIMATION_TYPE_BLINK, ANIMATION_TYPE_BOUNCE };

    /** The type of animation to apply to this area */
    private AnimationType animationType;

    /** Visual effect parameters */
    private float pulseFactor;      // Pulse factor, 1.2 by default
    private float scale;            // Scaling factor for the area rendering

    /** Visual styling */
    private Bitmap icon;            // Icon image to display for this area
    private String label;           // Text label to display with the area

    /** Behavior flags */
    private boolean tappable;       // Whether the area is tappable
    private PinPivot renderMode;  // Visual style mode for rendering
    private boolean visible;        // Whether the area is visible

    /**
     * Constructs a new PolygonArea with the specified key and vertices.
     * Initializes all geometry calculations, bounding box, and default properties.
     *
     * @param key unique identifier for this polygon area
     * @param vertices array of points defining the polygon boundary
     */
    public PolygonArea(String key, PointF[] vertices) {
        // Basic fields
        this.key = key;                                 // Set the unique identifier
        // The path is built first, from the raw argument. A null array throws here. An empty array
        // yields a null path, which leaves vertices, center and centroid null, and containsPoint
        // then throws at vertices.length.
        this.path = buildPath(vertices);                // Build the path for rendering
        this.visible = true;                            // Start as visible by default
        // computeBounds fills this same RectF in place and getBounds hands it out, so a caller
        // that changes the returned rectangle changes this area's bounds.
        this.bounds = new RectF();                      // Initialize empty bounds
        this.tappable = true;                           // Start as touchable by default
        this.pulseFactor = 1.2f;                        // Set default pulse factor
        this.scale = 1;                                 // No scaling by default
        this.animationType = AnimationType.ANIMATION_TYPE_NONE; // Start without animation

        // Only perform geometry calculations if path was created successfully
        if (this.path != null) {
            this.vertices = vertices;                   // Store the vertex array
            // With straight edges the control points are the vertices, so these bounds are the min
            // and max x and y over all vertices.
            this.path.computeBounds(this.bounds, false);

            // Calculate geometric properties
            this.center = new PointF(this.bounds.centerX(), this.bounds.centerY());    // Bounding box center
            // This must follow the assignment of vertices above, since computeCentroid reads that
            // field. Both the centroid and the box center can lie outside a concave shape.
            this.centroid = computeCentroid();          // Mathematical centroid
        }

        // 30dp converted to pixels for the current display density
        this.touchRadius = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                Resources.getSystem().getDisplayMetrics()
        );
    }

    /**
     * Gets the pixel size of this area.
     *
     * @return the pixel size, always 10
     */
    public float getPixelSize() {
        // The size is fixed at 10 and does not depend on the vertices, scale or touch radius.
        return 10f;
    }

    /**
     * Gets the touch radius for this polygon area.
     *
     * @return the touch radius in pixels
     */
    public int getTouchRadius() {
        return touchRadius;
    }

    /**
     * Determines whether a point is inside the polygon area using a custom ray-casting algorithm.
     * This method implements the ray-casting algorithm to check if a point is within the polygon.
     *
     * @param p the point to test
     * @return true if the point is inside the polygon, false otherwise
     */
    public boolean containsPoint(PointF p) {
        // Even-odd rule: every edge crossed by a horizontal ray from p toward +x flips the result.
        // Example: square (0,0),(10,0),(10,10),(0,10) with p=(5,5); only the right edge at x=10
        // lies right of p, so one flip gives inside.
        boolean result = false;             // Initialize result as false (point is outside)
        int n = vertices.length;            // Get the number of vertices in the polygon
        int j = n - 1;                      // Initialize j to the last vertex index

        // Edge i runs from vertex j to vertex i. j starts at the last vertex, so the closing edge
        // back to vertex 0 is tested first.
        for (int i = 0; i < n; i++) {       // Iterate over all vertices
            // Check if the point's vertical position is within the edge's vertical range
            // and if the point is to the left of the edge when drawing a horizontal ray
            if ((vertices[i].y > p.y) != (vertices[j].y > p.y) &&
                (p.x < (vertices[j].x - vertices[i].x) * (p.y - vertices[i].y) / (vertices[j].y - vertices[i].y) + vertices[i].x)) {
                // The first test makes exactly one endpoint lie above p.y, so the division never
                // sees equal y values. A vertex exactly at p.y counts as below, so a ray through
                // it is counted once. Points exactly on an edge can come out either way.
                result = !result;        // Toggle result (odd number of intersections means inside)
            }
            // Update j to the current vertex for the next iteration
            j = i;
        }

        return result;                      // Return the final result
    }

    /**
     * Gets the calculated centroid of the polygon.
     *
     * @return the center point of the polygon
     */
    public PointF getCentroid() {
        return centroid;
    }

    /**
     * Gets the Path object representing the polygon shape for rendering.
     *
     * @return the rendering path
     */
    public Path getPath() {
        return path;
    }

    /**
     * Gets the unique identifier for this polygon area.
     *
     * @return the area's key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the bounding rectangle that encompasses the entire polygon.
     *
     * @return the bounds of the polygon
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Gets the icon bitmap associated with this area.
     *
     * @return the area's icon bitmap
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Gets the visual styling mode for rendering this area.
     *
     * @return the rendering style mode
     */
    public PinPivot getRenderMode() {
        return renderMode;
    }

    /**
     * Gets the text label associated with this area.
     *
     * @return the area's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the text label for this area.
     *
     * @param label the label text to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Determines whether this area is tappable.
     *
     * @return true if the area is tappable, false otherwise
     */
    public boolean isTappable() {
        return tappable;
    }

    /**
     * Determines whether this area is visible for rendering.
     *
     * @return true if the area is visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of this area for rendering.
     *
     * @param visible true to make the area visible, false to hide it
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets whether this area is tappable.
     *
     * @param tappable true to make the area tappable, false otherwise
     */
    public void setTappable(boolean tappable) {
        this.tappable = tappable;
    }

    /**
     * Sets the display title for this area.
     *
     * @param title the title text to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the display title of this area.
     *
     * @return the area's title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the icon bitmap for this area.
     *
     * @param icon the bitmap to use as the area's icon
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Sets the visual styling mode for rendering this area.
     *
     * @param renderMode the rendering style mode to set
     */
    public void setRenderMode(PinPivot renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * Gets the pulse effect factor for animation.
     *
     * @return the pulse factor
     */
    public float getPulseFactor() {
        return pulseFactor;
    }

    /**
     * Sets the pulse effect factor for animation.
     *
     * @param pulseFactor the pulse factor to set
     */
    public void setPulseFactor(float pulseFactor) {
        this.pulseFactor = pulseFactor;
    }

    /**
     * Gets the scaling factor for rendering this area.
     *
     * @return the scale factor
     */
    public float getScale() {
        return scale;
    }

    /**
     * Sets the scaling factor for rendering this area.
     *
     * @param scale the scale factor to set
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Gets the animation type currently applied to this area.
     *
     * @return the current animation type
     */
    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * Sets the animation type to apply to this area.
     *
     * @param animationType the animation type to set
     */
    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * Builds a Path object from an array of vertices for polygon rendering.
     * Creates a closed polygon path from the given points.
     *
     * @param vertices the array of points defining the polygon
     * @return a Path object representing the polygon, or null if no vertices provided
     */
    private Path buildPath(PointF[] vertices) {
        // close() adds the last edge, so the first vertex need not be repeated at the end;
        // repeating it only adds a zero-length edge. A null array throws here.
        if(vertices.length>0) {
            Path path = new Path();
            path.moveTo(vertices[0].x, vertices[0].y);
            for(int i=1; i<vertices.length; i++) {
                path.lineTo(vertices[i].x, vertices[i].y);
            }
            path.close();
            return path;
        }
        return null;
    }

    /**
     * Calculates the centroid (geometric center) of the polygon using the shoelace formula.
     * This method computes the mathematical center of mass of the polygon based on its vertices.
     *
     * @return the centroid point of the polygon
     */
    private PointF computeCentroid() {
        float area = 0;
        float cx = 0;
        float cy = 0;

        for (int i = 0; i < vertices.length; i++) {
            PointF p1 = vertices[i];
            // The last vertex pairs with vertex 0, closing the ring.
            PointF p2 = vertices[i + 1 == vertices.length ? 0 : i + 1];
            double term = p1.x * p2.y - p2.x * p1.y;
            cx += (p1.x + p2.x) * term;
            cy += (p1.y + p2.y) * term;
            // For clockwise order the summed area is negative, but cx and cy carry the same sign,
            // so the division cancels it.
            area += term;
        }
        area /= 2.0;
        // Zero area, as with fewer than three distinct vertices or all on one line, makes factor
        // infinite and the result NaN or infinite. Example: the square (0,0),(10,0),(10,10),(0,10)
        // gives area 100, cx = cy = 3000, factor 1/600, centroid (5,5).
        double factor = 1.0 / (area * 6.0);
        return new PointF((float) (cx * factor), (float) (cy * factor));
    }

    /**
     * Compares this PolygonArea with another object for equality.
     * Two areas are considered equal if they have the same key.
     *
     * @param o the object to compare with
     * @return true if the objects are equal, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PolygonArea.class != o.getClass()) return false;
        PolygonArea that = (PolygonArea) o;
        // Only the key decides equality, so areas with different shapes but the same key count as
        // duplicates in sets and maps. A null key throws here and in hashCode.
        return key.equals(that.key);
    }

    /**
     * Calculates the hash code for this PolygonArea.
     * Based on the area's unique key.
     *
     * @return the hash code value
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
