package de.teldatix.android.eyeguidemap.lib.graphic;

/**
 * Touch state of a TouchImageView; the view only keeps one.
 */
class TouchState {
}
