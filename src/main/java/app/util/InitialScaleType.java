package app.util;

/**
 * How TouchImageView scales a new drawable: SEE_ALL fits all of it into the view, FILL fills the
 * view and may crop.
 */
public enum InitialScaleType {
    SEE_ALL,
    FILL
}
