package de.teldatix.android.eyeguidemap.lib.graphic;

/**
 * Which point of a pin or area icon sits on the anchor: its centre, or the middle of its bottom
 * edge (a pin's tip).
 */
public enum PinPivot {
    CENTER,
    BOTTOM
}
