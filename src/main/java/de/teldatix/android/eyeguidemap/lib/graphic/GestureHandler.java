/*
 * Routes touch events to a scale detector and a gesture detector that share one
 * SimpleGestureListener. Pinch scaling, scrolls, flings, taps and double taps therefore all arrive
 * at a single listener object.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ScaleGestureDetectorCompat;

class GestureHandler {

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetectorCompat gestureDetector;

	public GestureHandler(Context context, SimpleGestureListener listener) {
		gestureDetector = new GestureDetectorCompat(context, listener);
		gestureDetector.setOnDoubleTapListener(listener);
		scaleDetector = new ScaleGestureDetector(context, listener);
		// Quick scale (double-tap then drag to zoom) is switched off, so that motion stays with
		// the double-tap callbacks instead of scaling.
		ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
	}

	public boolean handleTouch(MotionEvent event) {
		boolean result = true;
		result = scaleDetector.onTouchEvent(event);
		// While a pinch is in progress the gesture detector gets no events, so scroll and tap
		// callbacks don't fire mid-scale. The result ORs what both detectors returned.
		if (!scaleDetector.isInProgress()) {
			result |= gestureDetector.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Subclasses still implement the remaining gesture and scale callbacks. The four defaults here
	 * consume nothing.
	 */
	public static abstract class SimpleGestureListener implements
			GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
			ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent m) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent m) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent m) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent m) {
			return false;
		}
	}
}
