/*
 * Stores each compass accuracy report on the view and schedules a redraw so it can be shown.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import androidx.core.view.ViewCompat;

/**
 * Updates TouchImageView about the compass accuracy.
 *
 */
class TouchImageStateListener implements OrientationTracker.AccuracyListener {

	private final TouchImageView imageView;

	TouchImageStateListener(final TouchImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onAccuracy(short accuracy) {
		// The accuracy is written straight into the view's field, and the redraw is posted.
		this.imageView.compassAccuracy = accuracy;
		ViewCompat.postInvalidateOnAnimation(this.imageView);
	}
}
