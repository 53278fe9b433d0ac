package app.util;

/**
 * Where TouchImageView places a new drawable in the view.
 */
public enum InitialTranslation {
    LEFT_TOP,
    CENTER,
    BOTTOM_RIGHT
}
