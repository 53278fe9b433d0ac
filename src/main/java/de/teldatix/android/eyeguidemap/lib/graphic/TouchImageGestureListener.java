/*
 * Turns touch gestures into changes of the owning TouchImageView, reading and writing its fields
 * directly. Scroll and scale edit imageMatrix immediately and request a redraw. Double tap and
 * scale end instead start a ZoomAnimation toward a target translation. Single taps are hit-tested
 * first against hotspots and then against clickable areas, and a plain map click is reported only
 * if neither matched. Between onScaleBegin and the onScale calls that follow, mapRotationOffset
 * and compassOffset hold the previous pivot x and y.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;

import app.geo.GeoZone;
import app.geo.PolygonArea;
import app.geo.TrackingMode;
import app.util.GeoRotation;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture listener for TouchImageView.
 * 
 */
class TouchImageGestureListener extends GestureHandler.SimpleGestureListener {

	private final TouchImageView imageView;

	TouchImageGestureListener(final TouchImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * One-finger scroll event.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// block gestures while animation
		if (this.imageView.animating) {
			// While an animation runs, the scroll is reported as unhandled and the matrix is left
			// as it is. onScaleEnd sets animating.
			return false;
		}

		// Called before scale, translateX and translateY are read, as the other matrix-reading
		// handlers here also do.
		this.imageView.updateMatrixValues();
		final float currentWidth = this.imageView.drawableWidth
				* this.imageView.scale;
		final float currentHeight = this.imageView.drawableHeight
				* this.imageView.scale;

		// Calculate rotated distance
		double rotationAngle = 0d;
		// The angle is in degrees, for example baseRotation 10 and rotation 1 give 100. When
		// direction tracking is off it stays 0, so the distances pass through unrotated.
		if (TrackingMode
				.isDirectionEnabled(this.imageView.rotationMode)) {
			rotationAngle = this.imageView.baseRotation
					+ this.imageView.rotation * 90f;
		}
		float[] points = new float[2];
		points[0] = distanceX;
		points[1] = distanceY;
		// A pure rotation turns the finger distance into the image's frame, for example 90 degrees
		// maps (10, 0) to (0, 10).
		Matrix rotMatrix = new Matrix();
		rotMatrix.postRotate((float) rotationAngle);
		rotMatrix.mapPoints(points);
		final float rotDistanceX = points[0];
		final float rotDistanceY = points[1];

		// These are the screen bounds of the drawable rotated about its own centre. A 200x100
		// image turned 90 degrees gives a 100x200 box.
		RectF rotatedDrawableRect = new RectF(0, 0, currentWidth, currentHeight);
		Matrix m = new Matrix();
		m.postRotate((float) rotationAngle, rotatedDrawableRect.centerX(),
				rotatedDrawableRect.centerY());
		m.mapRect(rotatedDrawableRect);

		final float rotWidth = rotatedDrawableRect.width();
		final float rotHeight = rotatedDrawableRect.height();

		// The box's left edge is translateX plus half the width the rotation removed, for example
		// (200 - 100) / 2 = 50. The negated rotated distance is passed as the requested move, and
		// the value centerTranslation returns is what gets applied.
		final float deltaX = TouchImageView.centerTranslation(
				this.imageView.getMeasuredWidth(), rotWidth, this.imageView.translateX
						+ (currentWidth - rotWidth) / 2, -rotDistanceX);

		final float deltaY = TouchImageView.centerTranslation(
				this.imageView.getMeasuredHeight(), rotHeight, this.imageView.translateY
						+ (currentHeight - rotHeight) / 2, -rotDistanceY);

		// postTranslate applies after the existing transform, so deltaX and deltaY are screen
		// pixels.
		this.imageView.imageMatrix.postTranslate(deltaX, deltaY);

		// Any running ZoomAnimation is stopped before the manual move is drawn.
		this.imageView.clearAnimation();

		ViewCompat.postInvalidateOnAnimation(this.imageView);

		if (this.imageView.mapListener != null) {
			this.imageView.mapListener.onMapMoved();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		this.imageView.updateMatrixValues();
		float minScale = this.imageView.getMinScale();
		float maxScale = minScale * 3;
		// This toggles the zoom: above the minimum it goes back to minScale, otherwise to 3 x
		// minScale, for example 0.5 to 1.5.
		float newScale = this.imageView.scale > minScale ? minScale : maxScale;
		// This keeps the tapped point fixed on screen. With a tap at x 100, translateX 0 and scale
		// 0.5 to 1.5 (ratio 3), the target is 100 - 100 * 3 = -200. Image pixel 200 then lands at
		// -200 + 200 * 1.5 = 100.
		float centerTargetX = e.getX() - (e.getX() - this.imageView.translateX)
				* (newScale / this.imageView.scale);
		float centerTargetY = e.getY() - (e.getY() - this.imageView.translateY)
				* (newScale / this.imageView.scale);

		// Asking for a zero move returns only the correction centerTranslation wants for the new
		// content size. It is added so the animation ends at an adjusted position.
		float dx = TouchImageView.centerTranslation(this.imageView.getMeasuredWidth(),
				this.imageView.drawableWidth * newScale, centerTargetX, 0);
		float dy = TouchImageView.centerTranslation(this.imageView.getMeasuredHeight(),
				this.imageView.drawableHeight * newScale, centerTargetY, 0);

		centerTargetX += dx;
		centerTargetY += dy;

		this.imageView.clearAnimation();
		// ZoomAnimation is an inner class of the view, which is why it is created through the view
		// instance.
		Animation animation = this.imageView.new ZoomAnimation(newScale, centerTargetX,
				centerTargetY);
		animation.setDuration(300);
		this.imageView.startAnimation(animation);

		if (this.imageView.mapListener != null) {
			this.imageView.mapListener.onZoomChanged(false);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// gestures are handled via onScroll event
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		// Hit tests run in image coordinates, the same space as the projection's pixel positions
		// for hotspots.
		PointF coords = this.imageView.toImageCoordinates(e.getX(),
				e.getY());

		// check for map interaction
		boolean hotspotClicked = false;
		if (this.imageView.hotspots != null && this.imageView.mapListener != null) {
			// to scale the hotspots counter the scale the map
			// but clamp to reduce effects on extreme scales
			float scale = 1 / this.imageView.scale;
			scale = GeoRotation.clamp(scale, .5f, 1.5f);
			// The first hotspot hit wins, and the loop stops after selecting it.
			for (GeoZone hotSpot : this.imageView.hotspots) {
				final Point spotPoint = this.imageView.tileBitmapDrawable.getProjection()
						.toPixel(hotSpot.getLocation(),
								this.imageView.tileBitmapDrawable.getIntrinsicWidth(),
								this.imageView.tileBitmapDrawable.getIntrinsicHeight(),
								this.imageView.mapRotation);
				if (hotSpot.getIcon() != null) {
					float iconWidth = hotSpot.getIcon().getWidth() * scale;
					float iconHeight = hotSpot.getIcon().getHeight() * scale;
					RectF touchArea = new RectF(spotPoint.x - iconWidth / 2,
							spotPoint.y - iconHeight / 2, spotPoint.x
									+ iconWidth / 2, spotPoint.y + iconHeight
									/ 2);
					if (touchArea.contains(coords.x, coords.y)) {
						hotspotClicked = true;
						this.imageView.mapListener.onHotspotSelected(hotSpot);
						this.imageView.tileBitmapDrawable.invalidateSelf();
						break;
					}
				} else {
					// hitArea is hotSpotSize / scale clamped to between size and 2 x size. With
					// size 20, scale 0.5 gives 40, and scale 4 gives 5, raised to 20. The test
					// accepts a square of 2 x hitArea across, centred on the point.
					float hitArea = GeoRotation.clamp(
							this.imageView.getHotSpotSize()
									/ this.imageView.scale,
							this.imageView.getHotSpotSize(),
							this.imageView.getHotSpotSize() * 2);
					if (spotPoint != null
							&& Math.abs(spotPoint.x - coords.x) < hitArea
							&& Math.abs(spotPoint.y - coords.y) < hitArea) {
						hotspotClicked = true;
						this.imageView.mapListener.onHotspotSelected(hotSpot);
						this.imageView.tileBitmapDrawable.invalidateSelf();
						break;
					}
				}
			}
		}

		// Every area that contains the point is collected, and the listener receives them all in
		// one call.
		List<PolygonArea> areas = new ArrayList<PolygonArea>();
		boolean areaClicked = false;
		if (this.imageView.clickableAreas != null && this.imageView.mapListener != null) {

			for (final PolygonArea clickableArea : this.imageView.clickableAreas) {
				if (clickableArea.containsPoint(coords)) {
					areas.add(clickableArea);
					areaClicked = true;
				}
			}
		}
		if (areaClicked) {
			this.imageView.mapListener.onFlashAreasChanged(areas);
		}

		// A tap that hits both a hotspot and areas fires both callbacks. onMapClicked fires only
		// when nothing was hit.
		if (this.imageView.mapListener != null && !hotspotClicked
				&& !areaClicked) {
			this.imageView.mapListener.onMapClicked();
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		this.imageView.performLongClick();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Clearing the stored pivot means the first onScale of a new gesture does not drag
		// relative to the previous gesture's pivot.
		this.imageView.mapRotationOffset = null;
		this.imageView.compassOffset = null;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		this.imageView.updateMatrixValues();
		final float currentWidth = this.imageView.drawableWidth
				* this.imageView.scale;
		final float currentHeight = this.imageView.drawableHeight
				* this.imageView.scale;

		// Calculate pivot point
		float x = TouchImageView.clampDeltaAtEdge(this.imageView.getMeasuredWidth(),
				currentWidth, this.imageView.translateX, detector.getFocusX());
		float y = TouchImageView.clampDeltaAtEdge(this.imageView.getMeasuredHeight(),
				currentHeight, this.imageView.translateY, detector.getFocusY());

		// drag image along with the moving pivot point
		if (this.imageView.mapRotationOffset != null
				&& this.imageView.compassOffset != null) {
			// The pivot's movement since the last onScale pans the image, limited by
			// clampDeltaBetweenEdges. The pan is applied before the scale.
			float xDistance = x - this.imageView.mapRotationOffset;
			float yDistance = y - this.imageView.compassOffset;
			xDistance = TouchImageView.clampDeltaBetweenEdges(
					this.imageView.getMeasuredWidth(), currentWidth,
					this.imageView.translateX, xDistance);
			yDistance = TouchImageView.clampDeltaBetweenEdges(
					this.imageView.getMeasuredHeight(), currentHeight,
					this.imageView.translateY, yDistance);

			if (xDistance != 0 || yDistance != 0) {
				this.imageView.imageMatrix.postTranslate(xDistance,
						yDistance);
			}
		}

		// The clamped factor, not the detector's raw factor, is what gets applied. clampScaleDelta
		// receives the minimum, the maximum and the current scale.
		float scaleFactor = TouchImageView.clampScaleDelta(
				this.imageView.getMinScale(), this.imageView.maxScale, this.imageView.scale,
				detector.getScaleFactor());

		this.imageView.imageMatrix.postScale(scaleFactor, scaleFactor, x, y);

		// The pivot is stored for the next onScale call.
		this.imageView.mapRotationOffset = x;
		this.imageView.compassOffset = y;

		this.imageView.clearAnimation();
		ViewCompat.postInvalidateOnAnimation(this.imageView);
		this.imageView.notifyZoomThreshold();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		this.imageView.updateMatrixValues();
		final float currentWidth = this.imageView.drawableWidth
				* this.imageView.scale;
		final float currentHeight = this.imageView.drawableHeight
				* this.imageView.scale;
		// A zero requested move yields only the correction needed to settle the content after the
		// pinch.
		float targetTransX = TouchImageView.centerTranslation(
				this.imageView.getMeasuredWidth(), currentWidth,
				this.imageView.translateX, 0);
		float targetTransY = TouchImageView.centerTranslation(
				this.imageView.getMeasuredHeight(), currentHeight,
				this.imageView.translateY, 0);

		// A correction under 1 px on both axes is ignored, so no animation starts.
		if (Math.abs(targetTransX) < 1 && Math.abs(targetTransY) < 1) {
			return;
		}

		float centerTargetX = this.imageView.translateX + targetTransX;
		float centerTargetY = this.imageView.translateY + targetTransY;

		this.imageView.clearAnimation();
		// The animation keeps the current scale and only moves the content, over 200 ms. Setting
		// animating blocks onScroll.
		Animation animation = this.imageView.new ZoomAnimation(this.imageView.scale,
				centerTargetX, centerTargetY);
		animation.setDuration(200);
		this.imageView.startAnimation(animation);
		this.imageView.animating = true;

		if (this.imageView.mapListener != null) {
			this.imageView.mapListener.onMapMoved();
		}
	}
}
