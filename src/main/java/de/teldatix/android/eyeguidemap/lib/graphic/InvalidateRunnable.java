/*
 * Wraps a TileDrawable so that its invalidateSelf call can be posted and run later as a Runnable.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

class InvalidateRunnable implements Runnable {

    final TileDrawable drawable;
    InvalidateRunnable(TileDrawable drawable) {
        this.drawable = drawable;
    }
    @Override
    public void run() {
        drawable.invalidateSelf();
    }
}
