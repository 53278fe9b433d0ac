/*
 * Displays a tiled map drawable in an ImageView whose own image matrix holds a uniform scale and a
 * translation, and gestures, animations, location centering and state restore all edit that
 * matrix. updateMatrixValues copies the matrix into the cached scale, translateX and translateY
 * fields, so most methods call it before they read those fields. While a rotation mode or the
 * field of view is active, orientation sensor updates feed baseRotation, sensorPitch and
 * sensorRoll. onDraw turns these into a Camera transform around the view centre, draws the
 * drawable under it, then draws the overlay without it. Maps are TileGrid entries loaded by id or
 * by location, and each load replaces the current drawable and its GPS area.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import app.geo.GeoZone;
import app.geo.LocationTracker;
import app.geo.PolygonArea;
import app.geo.TrackingMode;
import app.graph.NavigationGraph;
import app.graph.SimulationGraph;
import app.resources.DrawableIds;
import app.util.InitialScaleType;
import app.util.InitialTranslation;
import app.util.LocationMerger;
import app.util.MapLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TouchImageView extends ImageView implements OrientationTracker.OrientationUpdateListener {

	/**
	 * Fraction above the fit scale at which the zoom threshold counts as exceeded; with a minimum
	 * scale of 0.54 the boundary is 0.54 + 0.27 = 0.81.
	 */
	private static final float ZOOM_THRESHOLD = 0.5f;
	/**
	 * Degree limits used by clampPitch and clampRoll, so the canvas is never tilted more than 60
	 * degrees in pitch or 45 in roll.
	 */
	private static final float MAX_PITCH = 60;
	private static final float MAX_ROLL = 45;
	List<GeoZone> hotspots;
	/**
	 * Last reported threshold state, so notifyZoomThreshold calls the listener only when the state
	 * flips.
	 */
	private boolean aboveThreshold = false;
	private final TouchState touchState = new TouchState();
	private SensorManager sensorManager;
	/**
	 * Camera transform of the last drawn frame; toImageCoordinates reuses it to undo the tilt when
	 * it maps touches.
	 */
	final Matrix cameraMatrix = new Matrix();
	private Paint customPaint;
	private Path customPath;
	private final GestureHandler gestureHandler;
	private final Display display;
	private final Camera camera;
	int rotation;
	private boolean showFOV;
	/**
	 * Sensor azimuth in degrees plus any map rotation, as stored by isRotated; onDraw adds the
	 * display rotation on top of it.
	 */
	float baseRotation = 0f;
	/**
	 * Raw device angles in degrees; onDraw remaps them for the display rotation before use.
	 */
	private float sensorPitch = 0f;
	private float sensorRoll = 0f;
	private float azimuth = 0f;
	/**
	 * Angles actually used in the last drawn frame, after remapping and clamping.
	 */
	private float pitch = 0f;
	private float roll = 0f;
	private boolean showLocationOnMap = false;
	private int orientation;
	private boolean followLocation = false;
	TrackingMode rotationMode = TrackingMode.NOTHING;
	/**
	 * Rotation of the current map, taken from the TileGrid on load; null means none, and
	 * getMapRotation reports that as 0.
	 */
	Float mapRotation;
	private boolean showOffMapLocation = false;
	private InitialScaleType initialScaleType = InitialScaleType.SEE_ALL;
	private InitialTranslation initialTranslation = InitialTranslation.CENTER;
	private int strokeColor = Color.BLUE;
	private List<PolygonArea> flashAreas;
	private final List<PolygonArea> markedAreas = new ArrayList<PolygonArea>();
	private List<String> currentPath;
	private Path edgeNavigationPath;
	private Path nodeNavigationPath;
	private Float arrowDirection;
	public boolean debug = false;
	private boolean ready = false;
	private int durationPerMeter = 1500;
	boolean animating;
	private Handler handler = new Handler();
	TileDrawable tileBitmapDrawable;
	/**
	 * Matrix owned by this view; every transform here edits it, and onDraw hands it to the base
	 * class on each frame.
	 */
	final Matrix imageMatrix = new Matrix();
	/**
	 * Scratch array reused by updateMatrixValues and ZoomAnimation to read matrix entries without
	 * allocating.
	 */
	private final float[] matrixValues = new float[9];
	private List<TileGrid> maps;
	private NavigationGraph graph;
	private Location location;
	/**
	 * Whether the location was set manually instead of going through the tracking system
	 */
	private boolean locationSetManually;
	short compassAccuracy;
	int drawableWidth;

	int drawableHeight;
	List<PolygonArea> clickableAreas;
	/**
	 * Cached from imageMatrix by updateMatrixValues; stale after any matrix change until that
	 * method runs again.
	 */
	float scale;
	float maxScale = 3;
	float translateX;
	float translateY;
	private String currentMapId;
	
	private SimulationGraph simulationGraph;
	private Path simPath;
	private int simPosX, simPosY;

	private Bitmap positionBitmap;
	private NavigationListener navigationListener;
	private int navigationPathWidth = 3;
	private int locationCircleColor = Color.BLUE;
	private int locationCircleStrokeColor = Color.BLUE;
	private LocationTracker hotspotLayer;
	private int areaRectColor = Color.BLUE;
	private Typeface textPaintTypeface;
	private int hotSpotColor = Color.CYAN;
	private int hotSpotSize = 20;
	private int hotSpotTextSize = 20;
	private int hotSpotTextColor = Color.WHITE;
	private int fovColor = Color.CYAN;
	private int fovStrokeColor = Color.CYAN;
	private boolean alwaysShowLocationCircle;
	private MapLogger logger;
	private Bundle restoreBundle;
	Float compassOffset;
	Float mapRotationOffset;
	MapListener mapListener;
	/**
	 * Static, so every instance shares it, and each new instance resets it to 15 dp.
	 */
	private static int locationBitmapSize;

	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    	// The stored orientation goes into the state bundle, and restoreFromBundle compares it
	    	// to detect a rotation between save and restore.
	    	super.onConfigurationChanged(newConfig);
		// Checking the orientation of the screen
		orientation = newConfig.orientation;
	}



	public boolean isShowOffMapLocation() {
		return showOffMapLocation;
	}


	public boolean isReady() {
		return ready;
	}



	public interface MapListener {
		void onMapRestored();

		void onHotspotSelected(GeoZone zone);

		void onMapCleared();

		void onFlashAreasChanged(List<PolygonArea> flashAreas);

		void onZoomThresholdChanged(boolean zoomThresholdExceeded);

		void onMapClicked();

		void onMapMoved();

		void onZoomChanged(boolean zoomedIn);
	}
	public TouchImageView(Context context) {
		this(context, null);
	}

	/**
	 * Fill scale: takes the larger view-to-drawable ratio so the drawable covers the whole view,
	 * capped at maxScale. A 1080x1920 view with a 2000x1000 drawable gives ratios 0.54 and 1.92,
	 * so the result is 1.92.
	 */
	private float getInitialScale() {
		float horizontalScale = (float) getMeasuredWidth() / (float) drawableWidth;
		float verticalScale = (float) getMeasuredHeight() / (float) drawableHeight;
		float scale = Math.max(horizontalScale, verticalScale);
		return scale > maxScale ? maxScale : scale;
	}

	/**
	 * Fit scale: takes the smaller ratio so the whole drawable stays visible; the same example
	 * gives 0.54. It serves as the floor for restore and as the base of the zoom threshold.
	 */
	final float getMinScale() {
		float horizontalScale = (float) getMeasuredWidth() / (float) drawableWidth;
		float verticalScale = (float) getMeasuredHeight() / (float) drawableHeight;
		float scale = Math.min(horizontalScale, verticalScale);
		return scale > maxScale ? maxScale : scale;
	}

	final void notifyZoomThreshold() {
		float minScale = getMinScale();
		// Exceeded means the scale is above 150% of the fit scale; with a fit scale of 0.54, a
		// scale of 0.9 is above 0.81.
		boolean zoomThresholdExceeded = scale > minScale + minScale * ZOOM_THRESHOLD;
		if(aboveThreshold != zoomThresholdExceeded) {
			if(mapListener!= null) {
				mapListener.onZoomThresholdChanged(zoomThresholdExceeded);
			}
		}
		// Stored even without a listener, so a listener attached later hears only later changes.
		aboveThreshold = zoomThresholdExceeded;


	}

	private void setDrawableRotation(Float degrees) {
		mapRotation = degrees;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Refreshes scale and translateX, which may be stale after a gesture has edited the
		// matrix.
		updateMatrixValues();
		return canScroll(getMeasuredWidth(), drawableWidth * scale, translateX, direction);
	}

	@Override
	@TargetApi(14)
	public boolean canScrollVertically(int direction) {
		updateMatrixValues();
		return canScroll(getMeasuredHeight(), drawableHeight * scale, translateY, direction);
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		animating = false;
	}

	public int getAreaRectColor() {
		return areaRectColor;
	}

	public Float getArrowDirection() {
		return arrowDirection;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public short getCompassAccuracy() {
		return compassAccuracy;
	}

	public String getCurrentMapId() {
		return currentMapId;
	}

	public List<String> getCurrentPath() {
		return currentPath;
	}

	public Point getCurrentSimPos() {
		return new Point(simPosX, simPosY);
	}


	public Paint getCustomPaint() {
		return customPaint;
	}

	public Path getCustomPath() {
		return customPath;
	}

	/**
	 * @return A Bundle with the current drawable state. It can be passed to setRestoreBundle to
	 *         restore the state later.
	 */
	public Bundle getDrawableStateBundle() {
		// Keys match those read by hasRestoreData and restoreFromBundle. The measured size is
		// saved so a restore at another size can shift the translation by half the difference.
		updateMatrixValues();
		Bundle bundle = new Bundle();
		bundle.putFloat("transX", translateX);
		bundle.putFloat("transY", translateY);
		bundle.putFloat("scale", scale);
		bundle.putInt("orientation", orientation);
		bundle.putInt("oldWidth", getMeasuredWidth());
		bundle.putInt("oldHeight", getMeasuredHeight());
		return bundle;
	}

	public Path getEdgeNavigationPath() {
		return edgeNavigationPath;
	}

	public int getFOVColor() {
		return fovColor;
	}

	public int getFOVStrokeColor() {
		return fovStrokeColor;
	}

	public List<PolygonArea> getFlashAreas() {
		return flashAreas;
	}

	public NavigationGraph getGraph() {
		return graph;
	}

	public int getHotSpotColor() {
		return hotSpotColor;
	}

	public int getHotSpotSize() {
		return hotSpotSize;
	}

	public int getHotSpotTextColor() {
		return hotSpotTextColor;
	}

	public int getHotSpotTextSize() {
		return hotSpotTextSize;
	}

	public List<GeoZone> getHotspots() {
		return hotspots;
	}

	@Override
	public Matrix getImageMatrix() {
		return imageMatrix;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * @return Size of the location bitmap in pixels
	 */
	public int getLocationBitmapSize() {
		return locationBitmapSize;
	}

	public int getLocationCircleColor() {
		return locationCircleColor;
	}

	public int getLocationCircleStrokeColor() {
		return locationCircleStrokeColor;
	}

	public MapLogger getLogger() {
		return logger;
	}

	public float getMapRotation() {
		return mapRotation != null ? mapRotation : 0f;
	}

	public List<PolygonArea> getMarkedAreas() {
		return markedAreas;
	}

	public int getNavigationPathWidth() {
		return navigationPathWidth;
	}

	public Path getNodeNavigationPath() {
		return nodeNavigationPath;
	}

	public float getPitch() {
		return pitch;
	}

	public Bitmap getPositionBitmap() {
		return positionBitmap;
	}

	public float getRoll() {
		return roll;
	}

	/**
	 * Controls how the position indicator is rotated.
	 * 
	 * @return Rotation mode for position indicator
	 */
	public TrackingMode getRotationMode() {
		return rotationMode;
	}

	public float getScale() {
		updateMatrixValues();
		return scale;
	}

	public Path getSimPath() {
		return simPath;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public TileDrawable getTileBitmapDrawable() {
		return tileBitmapDrawable;
	}

	public boolean isAlwaysShowLocationCircle() {
		return alwaysShowLocationCircle;
	}

	public boolean isShowFOV() {
		return showFOV;
	}

	public boolean isShowLocationOnMap() {
		return showLocationOnMap;
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initSensors creates the orientation tracker but does not register it; sensors start only
	 * when a rotation mode or the field of view is turned on. The scale type is fixed to MATRIX so
	 * the base class draws with imageMatrix.
	 */
	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSensors();
		camera = new Camera();
		positionBitmap = LocationMerger.drawableToBitmap(ContextCompat.getDrawable(getContext(), DrawableIds.position_pin));
		// Default icon size of 15 dp, written to the static field shared by every instance.
		locationBitmapSize = LocationMerger.dpToPx(15, getResources().getDisplayMetrics());
		display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		TouchImageGestureListener gestureListener = new TouchImageGestureListener(this);
		gestureHandler = new GestureHandler(context, gestureListener);
		hotspotLayer = new LocationTracker(context);
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until a map drawable is set.
		if (tileBitmapDrawable == null)
			return;

		// Both saves are paired with restores below, so the camera rotation does not carry into
		// the overlay or the next frame.
		camera.save();
		canvas.save();
		// Sensor angles are evaluated only when something uses them: a rotation mode, or the field
		// of view, which needs the azimuth.
		if(rotationMode != TrackingMode.NOTHING || showFOV) {
		rotation = display.getRotation();
		float azimuth = baseRotation;
		// The display rotation is added in quarter turns only when direction tracking is on, so
		// ROTATION_90 adds 90 degrees; this.azimuth is stored in either case.
		if (TrackingMode.isDirectionEnabled(rotationMode))
			azimuth += rotation * 90;
			this.azimuth = azimuth;

			if(rotationMode != TrackingMode.NOTHING) {
				float pitch;
				float roll;
	
				// Sensor axes are swapped and negated to match the screen orientation; in
				// ROTATION_90 the negated sensor roll becomes pitch and the sensor pitch becomes
				// roll.
				if (rotation == Surface.ROTATION_90) {
					pitch = -sensorRoll;
					roll = sensorPitch;
				} else if (rotation == Surface.ROTATION_270) {
					pitch = sensorRoll;
					roll = -sensorPitch;
	
				} else if (rotation == Surface.ROTATION_180) {
					pitch = sensorPitch;
					roll = sensorRoll;
				} else {
	
					pitch = -sensorPitch;
					roll = -sensorRoll;
				}

				pitch = clampPitch(pitch);
				roll = clampRoll(roll);
				this.pitch = pitch;
				this.roll = roll;

				// Each mode applies only its own axes; other modes leave the camera untouched.
				switch (rotationMode) {
				case ALL:
					// rotate the canvas on the x, y and z axis
					camera.rotateX(pitch);
					camera.rotateY(roll);
					camera.rotateZ(azimuth);
					break;
				case ONLY_DIRECTION:
					camera.rotateZ(azimuth);
					break;
				case ONLY_PITCH:
					camera.rotateX(pitch);
					break;
				case DIRECTION_AND_PITCH:
					camera.rotateX(pitch);
					camera.rotateZ(azimuth);
					break;
				default:
					break;
				}

					// Copied out of Camera so toImageCoordinates can reuse the same transform for
					// touches.
					camera.getMatrix(cameraMatrix);
					// change position of rotation center
					cameraMatrix.preTranslate(-0.5f * getWidth(), -0.5f * getHeight());
					cameraMatrix.postTranslate(0.5f * getWidth(), 0.5f * getHeight());
					canvas.concat(cameraMatrix);
	
				}
		}

		// set the image on TouchImageView
		super.setImageMatrix(imageMatrix);
		// The base class draws the drawable with imageMatrix inside the camera transform.
		// canvas.restore then drops that transform, so drawOverlay paints in plain view
		// coordinates.
		super.onDraw(canvas);
		canvas.restore();
		tileBitmapDrawable.drawOverlay(canvas);
		camera.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Sizes are captured before super.onMeasure so a change can be detected.
		int beforeWidth = getMeasuredWidth();
		int beforeHeight = getMeasuredHeight();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(beforeWidth != getMeasuredWidth() || beforeHeight != getMeasuredHeight()) {
			// On the first real layout, a drawable set while the view was 0x0 has a meaningless
			// initial transform, so it is recomputed now, unless restore data will position it.
			if ((beforeWidth == 0 || beforeHeight == 0) && getMeasuredWidth() > 0 && getMeasuredHeight() > 0
					&& tileBitmapDrawable != null && !hasRestoreData()) {
				applyInitialTransform();
			}
			ViewCompat.postInvalidateOnAnimation(this);
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture handler and is reported as consumed, so parent views
		// never receive it.
		gestureHandler.handleTouch(event);
		return true;
	}

	public void setAlwaysShowLocationCircle(boolean alwaysShowLocationCircle) {
		this.alwaysShowLocationCircle = alwaysShowLocationCircle;
	}

	public void setAreaRectColor(int areaRectColor) {
		this.areaRectColor = areaRectColor;
	}

	public void setArrowDirection(Float arrowDirection) {
		this.arrowDirection = arrowDirection;
	}


	public void setClickableAreas(List<PolygonArea> layerCat) {
		clickableAreas = layerCat;

	}



	public void setDebug(boolean b) {
		debug = b;
		postInvalidate();
	}

	public void setDurationPerMeter(int ms) {
		durationPerMeter = ms;
	}

	public void setFOVColor(int fovColor) {
		this.fovColor = fovColor;
	}

	public void setFOVStrokeColor(int fovStrokeColor) {
		this.fovStrokeColor = fovStrokeColor;
	}

	public void setFollowLocation(boolean followLocation) {
		this.followLocation = followLocation;
		// An IllegalStateException means the location lies on no loaded map; it is swallowed so
		// the flag still changes.
		if (this.followLocation == true) {
			try {
				centerOnLocation(location);
			} catch (IllegalStateException e) {
				// location is not on a loaded map
			}
		}
	}

	public void setGraph(NavigationGraph navigationGraph) {
		graph = navigationGraph;

	}

	public void setHotSpotColor(int hotSpotColor) {
		this.hotSpotColor = hotSpotColor;
	}

	public void setHotSpotSize(int hotSpotSize) {
		this.hotSpotSize = hotSpotSize;
	}

	public void setHotSpotTextColor(int hotSpotTextColor) {
		this.hotSpotTextColor = hotSpotTextColor;
	}

	public void setHotSpotTextSize(int hotSpotTextSize) {
		this.hotSpotTextSize = hotSpotTextSize;
	}

	public void setHotspots(List<GeoZone> hotspots) {
		this.hotspots = hotspots;
		hotspotLayer.setZones(hotspots);
	}

	public void setImageDrawable(TileDrawable drawable) {
		super.setImageDrawable(drawable);
		// The typeface is reapplied even when the same drawable is set again.
		if(drawable!= null && textPaintTypeface != null) {
			drawable.setTypeface(textPaintTypeface);
		}
		// Only a different drawable releases the previous one and recomputes size and transform;
		// setting the same instance again changes nothing else.
		if (tileBitmapDrawable != drawable) {
			if (tileBitmapDrawable != null)
				tileBitmapDrawable.release();
			tileBitmapDrawable = drawable;
			if (drawable != null) {
				drawableWidth = drawable.getIntrinsicWidth();
				drawableHeight = drawable.getIntrinsicHeight();

				// Restore data takes priority over the initial transform; if the view is still
				// 0x0, onMeasure redoes the initial transform later.
				if(hasRestoreData()) {
					restoreFromBundle();
				} else {
					applyInitialTransform();
				}

			} else
				drawableWidth = drawableHeight = 0;
		}
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		// A null argument is treated as identity. Its values are copied into imageMatrix, and
		// invalidate is skipped when nothing changed.
		if (matrix == null) {
			matrix = new Matrix();
		}

		if (!this.imageMatrix.equals(matrix)) {
			this.imageMatrix.set(matrix);
			invalidate();
		}
	}

	public void setInitialScaleType(InitialScaleType initialScaleType) {
		this.initialScaleType = initialScaleType;
	}

	public void setInitialTranslation(InitialTranslation initialTranslation) {
		this.initialTranslation = initialTranslation;
	}

	/**
	 * @param positionBitmap
	 *          Bitmap to use as location icon
	 */
	public void setLocationBitmap(Bitmap positionBitmap) {
		this.positionBitmap = positionBitmap;
	}

	public void setLocationBitmap(int loc_position_pin) {
		this.positionBitmap = LocationMerger.drawableToBitmap(ContextCompat.getDrawable(getContext(), loc_position_pin));
	}

	public void setLocationBitmapSize(int circleSizeInDp) {
		TouchImageView.locationBitmapSize = LocationMerger.dpToPx(circleSizeInDp, getResources().getDisplayMetrics());
	}

	public void setLocationCircleColor(int locationCircleColor) {
		this.locationCircleColor = locationCircleColor;
	}

	public void setLocationCircleStrokeColor(int locationCircleStrokeColor) {
		this.locationCircleStrokeColor = locationCircleStrokeColor;
	}

	/**
	 * Unlike setFollowLocation, this method does not catch an IllegalStateException from
	 * centerOnLocation, so it reaches the caller.
	 */
	public void setLocationManually(Location location) {
		this.location = location;
		locationSetManually = true;
		if (followLocation) {
			centerOnLocation(location);
		}
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void setLogger(MapLogger logger) {
		this.logger = logger;
	}

	public void setMapListener(MapListener listener) {
		mapListener = listener;
	}

	/**
	 * Set the rotation of the map.
	 * 
	 * @param mapRotation
	 *          rotation of the map
	 */
	public void setMapRotation(Float mapRotation) {
		this.mapRotation = mapRotation;
	}

	public void setMaps(List<TileGrid> naviGridMapList) {
		maps = naviGridMapList;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setNavigationListener(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;

	}

	public void setNavigationPathWidth(int pathWidth) {
		navigationPathWidth = pathWidth;
	}

	public void setPinBitmap(int resourceId) {
		// Must be called after a drawable is set, since the pin is stored on the current
		// TileDrawable; the same holds for the two methods below.
		tileBitmapDrawable.setPinBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
	}

	public void setPinBitmap(Bitmap bitmap) {
		tileBitmapDrawable.setPinBitmap(bitmap);
	}

	/**
	 * Set the pivot point of the location pin.
	 * 
	 * @param position
	 *          pivot of the pin
	 */
	public void setPinPivot(PinPivot position) {
		tileBitmapDrawable.setPinPivot(position);
	}

	/** A restore bundle with the scale and translation that restoreFromBundle reads. */
	private boolean hasRestoreData() {
		// Orientation and old size are optional keys; when they are absent, getInt yields 0 in
		// restoreFromBundle.
		return restoreBundle != null && restoreBundle.containsKey("scale")
				&& restoreBundle.containsKey("transX") && restoreBundle.containsKey("transY");
	}

	public void setRestoreBundle(Bundle restoreBundle) {
		this.restoreBundle = restoreBundle;
	}

	/**
	 * Set the rotation mode of the map. The sensors are registered when a mode other than NOTHING
	 * is set and the field of view is not shown.
	 * 
	 * @param rotationMode
	 *          rotation mode
	 * @throws IllegalAccessException
	 *           If no drawable is attached
	 */
	public void setRotationMode(TrackingMode rotationMode) throws IllegalAccessException {
		// Throws before any state changes, so without a drawable the mode stays as it was.
		if (this.tileBitmapDrawable == null)
			throw new IllegalAccessException("No bitmap attached. Add bitmap before setting rotation");
		// Clears old sensor angles so the new mode starts from an untilted, unrotated map.
		resetRotation();
		this.rotationMode = rotationMode;
		this.tileBitmapDrawable.setRotationMode(rotationMode);
		// While the field of view is shown, the sensors are already running for it and stay on
		// whatever the mode.
		if (!showFOV)
			if (rotationMode != TrackingMode.NOTHING)
				registerSensors();
			else
				unregisterSensors();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Only MATRIX keeps the base class drawing with imageMatrix; other scale types would make
		// ImageView fit the drawable itself.
		if (scaleType != ScaleType.MATRIX) {
			throw new IllegalArgumentException("Unsupported scaleType. Only ScaleType.MATRIX is allowed.");
		}

		super.setScaleType(scaleType);
	}

	public void setShowFOV(boolean showFOV) {
		this.showFOV = showFOV;
		// An active rotation mode already holds the sensors, so toggling the field of view must
		// not stop them.
		if (rotationMode != TrackingMode.NOTHING)
			return;
		if (this.showFOV)
			registerSensors();
		else
			unregisterSensors();
	}

	public void setShowLocationOnMap(boolean showLocationOnMap) {
		this.showLocationOnMap = showLocationOnMap;
	}

	public void setShowOffMapLocation(boolean showOffMapLocation) {
		this.showOffMapLocation = showOffMapLocation;
	}

	/**
	 * Set the graph used for the simulation.
	 * 
	 * @param simulationGraph
	 *          simulation graph
	 */
	public void setSimulationGraph(SimulationGraph simulationGraph) {
		this.simulationGraph = simulationGraph;
	}

	public void setTextPaintTypeface(Typeface typeface) {
		textPaintTypeface = typeface;
	}

	private void resetRotation() {
		sensorRoll = 0f;
		sensorPitch = 0f;
		// baseRotation is zeroed too, so the map is redrawn unrotated until the next sensor
		// update.
		baseRotation = 0f;
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void initSensors() {
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		// Called from the constructor; the tracker is created here, but the sensor manager only
		// gets it in registerSensors.
		orientationSensor = new OrientationTracker(this);
		orientationSensor.setAccuracyListener(new TouchImageStateListener(this));
	}

	final void updateMatrixValues() {
		// Reads only MSCALE_X as the scale; this works because every matrix edit in this class
		// scales x and y by the same factor.
		imageMatrix.getValues(matrixValues);
		scale = matrixValues[Matrix.MSCALE_X];
		translateX = matrixValues[Matrix.MTRANS_X];
		translateY = matrixValues[Matrix.MTRANS_Y];
	}

	private void applyInitialTransform() {
		// Starts from identity so repeated calls give the same result. SEE_ALL uses the fit scale;
		// any other type uses the fill scale.
		imageMatrix.reset();
		float scale = initialScaleType == InitialScaleType.SEE_ALL ? getMinScale() : getInitialScale();
		imageMatrix.postScale(scale, scale);

		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);

		float translationX = 0;
		float translationY = 0;

		// CENTER example: a 2000x1000 drawable at 0.54 is 1080x540, so in a 1080x1920 view x is 0
		// and y is (1920 - 540) / 2 = 690. BOTTOM_RIGHT uses the full gap, and other values keep
		// the drawable at the top left.
		switch (initialTranslation) {
		case CENTER:
			translationX = (getMeasuredWidth() - drawableWidth * scale) / 2;
			translationY = (getMeasuredHeight() - drawableHeight * scale) / 2;
			break;
		case BOTTOM_RIGHT:
			translationX = (getMeasuredWidth() - drawableWidth * scale);
			translationY = (getMeasuredHeight() - drawableHeight * scale);
			break;
		default:

			break;
		}

		imageMatrix.postTranslate(translationX, translationY);
		invalidate();
	}

	private void restoreFromBundle() {
		// setImageDrawable does not reset the matrix first, so the saved scale is turned into a
		// factor relative to the current matrix.
		updateMatrixValues();
		float scale = restoreBundle.getFloat("scale");
		float transX = restoreBundle.getFloat("transX");
		float transY = restoreBundle.getFloat("transY");
		int orientation = restoreBundle.getInt("orientation");
		int pinWidth = restoreBundle.getInt("oldWidth");
		int pinHeight = restoreBundle.getInt("oldHeight");
		// A zero or missing scale leaves the matrix untouched.
		if (scale > 0) {
			// After an orientation change, the saved translation is shifted by half the size
			// difference; a saved width of 1080 and a new width of 1920 add 420 to transX.
			if (getResources().getConfiguration().orientation != orientation) {
				int difWidth = (getMeasuredWidth() - pinWidth) / 2;
				int difHeight = (getMeasuredHeight() - pinHeight) / 2;
				transX += difWidth;
				transY += difHeight;
			}
			// scaleTo is a factor for postScale; a factor below getMinScale is raised to it.
			float scaleTo = scale / this.scale;
			if (scaleTo < getMinScale()) {
				scaleTo = getMinScale();
			}

			updateMatrixValues();
			float newWidth = drawableWidth * scaleTo;
			float newHeight = drawableHeight * scaleTo;
			// With direction tracking on, the offset between the saved and the current translation
			// is rotated by the same angle onDraw uses, baseRotation plus quarter turns.
			double deg = TrackingMode.isDirectionEnabled(rotationMode) ? baseRotation + rotation * 90 : 0;
			float[] pTrans = new float[] { -(transX - translateX), -(transY - translateY) };
			Matrix mat = new Matrix();
			mat.postRotate((float) deg);
			mat.mapPoints(pTrans);
			float xTrans = pTrans[0];
			float yTrans = pTrans[1];
			// Bounding box of the scaled drawable after rotation about its centre; at 90 degrees,
			// 2000x1000 becomes 1000x2000. The current translation is shifted by half the size
			// change before centerTranslation clamps the move.
			RectF r = new RectF(0, 0, newWidth, newHeight);
			Matrix rMat = new Matrix();
			rMat.postRotate((float) deg, r.centerX(), r.centerY());
			rMat.mapRect(r);
			float rWidth = r.width();
			float rHeight = r.height();
			float finalXTrans = centerTranslation(getMeasuredWidth(), rWidth, translateX + (newWidth - rWidth) / 2,
					-xTrans);
			float finalYTrans = centerTranslation(getMeasuredHeight(), rHeight, translateY + (newHeight - rHeight) / 2,
					-yTrans);
			// The scale is applied first and the clamped translation after it, so the translation
			// is not scaled.
			imageMatrix.postScale(scaleTo, scaleTo);
			imageMatrix.postTranslate(finalXTrans, finalYTrans);
			// Stops any running zoom animation, which would otherwise keep editing the restored
			// matrix.
			clearAnimation();
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void registerSensors() {
		// One tracker listens to the accelerometer, gyroscope and magnetometer at the fastest
		// rate, and start is called after registration.
		sensorManager.registerListener(orientationSensor, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(orientationSensor, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(orientationSensor, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);
		orientationSensor.start();
	}

	private void unregisterSensors() {
		sensorManager.unregisterListener(orientationSensor);
		orientationSensor.stop();
	}

	/**
	 * Moves the map so that the given location is centered, loading the map that contains it.
	 * 
	 * @param location
	 *          location to center on
	 * @throws IllegalStateException
	 *           If the location is not on the current map
	 */
	private void centerOnLocation(Location location) {
		// Loads the map that contains the location first, so the check below runs against the
		// newly selected drawable.
		loadMapsForLocation(location);
		// && binds tighter than ||, so this throws when there is no drawable, no GPS area, or the
		// location is outside the area while off-map display is off.
		if (tileBitmapDrawable == null || tileBitmapDrawable.getGpsArea() == null
				|| !tileBitmapDrawable.getGpsArea().containsLocation(location, mapRotation) && !showOffMapLocation) {
			throw new IllegalStateException("Location not found in Maps (mDrawable="
					+ (tileBitmapDrawable != null ? "set" : "null") + ",gpsArea="
					+ (tileBitmapDrawable == null || tileBitmapDrawable.getGpsArea() == null ? "null" : "set")
					+ ",showOffMapLocation=" + Boolean.toString(showOffMapLocation) + ")");
		}
		Point point = tileBitmapDrawable.getGpsArea().toPixel(location, drawableWidth, drawableHeight, mapRotation);
		updateMatrixValues();
		// Distance of the location's screen position from the view centre. Pixel x 500 at scale 2
		// with translateX -200 lands at 800 on screen; in a 1080-wide view deltaX is 800 - 540 =
		// 260, and -260 is the requested move.
		float deltaX = point.x * scale - getWidth() / 2 + translateX;
		float deltaY = point.y * scale - getHeight() / 2 + translateY;
		float scaledWidth = drawableWidth * scale;
		float scaledHeight = drawableHeight * scale;
		// centerTranslation stops the move where a map edge would pull inside the view, so a
		// location near the edge ends up off centre.
		float transX = centerTranslation(getMeasuredWidth(), scaledWidth, translateX, -deltaX);
		float transY = centerTranslation(getMeasuredHeight(), scaledHeight, translateY, -deltaY);
		imageMatrix.postTranslate(transX, transY);
		clearAnimation();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private float clampPitch(float newPitch) {
		return newPitch > MAX_PITCH ? MAX_PITCH : newPitch < -MAX_PITCH ? -MAX_PITCH : newPitch;
	}

	private float clampRoll(float newRoll) {
		return newRoll > MAX_ROLL ? MAX_ROLL : newRoll < -MAX_ROLL ? -MAX_ROLL : newRoll;
	}

	/**
	 * Returns a target, not a delta. While the left edge is inside the view (currTranslate > 0), a
	 * target left of it is pinned there; while the right edge is inside, a target beyond it is
	 * pinned to currTranslate + drawableSize. Example: at 100, a target of 50 gives 100.
	 */
	static float clampDeltaAtEdge(float viewSize, float drawableSize, float currTranslate, float deltaTranslate) {
		float resultTranslate;
		if (currTranslate > 0 && deltaTranslate < currTranslate) {
			resultTranslate = currTranslate;
		} else if (currTranslate < viewSize - drawableSize && deltaTranslate > currTranslate + drawableSize) {
			resultTranslate = currTranslate + drawableSize;
		} else {
			resultTranslate = deltaTranslate;
		}
		return resultTranslate;
	}

	/**
	 * Returns the zoom factor to apply, not the new scale. At current scale 2, factor 2 and max 3,
	 * the product 4 exceeds 3, so 1.5 is returned; a product below minScale likewise yields
	 * minScale / currScale.
	 */
	static float clampScaleDelta(float minScale, float maxScale, float currScale, float modifier) {
		float resultScale = currScale * modifier;
		float retScale = modifier;
		if (resultScale < minScale) {
			retScale = minScale / currScale;
		} else if (resultScale > maxScale) {
			retScale = maxScale / currScale;
		}
		return retScale;
	}

	/**
	 * Rounding keeps sub-pixel residue from reporting a scroll. Negative directions are possible
	 * while the translation is negative; positive ones while it exceeds viewSize - drawableSize,
	 * e.g. -500 > 1080 - 2000 = -920. Direction 0 gives false.
	 */
	private static boolean canScroll(float viewSize, float drawableSize, float currTranslation, int direction) {

		boolean intResult = false;
		if (direction < 0) {
			if (Math.round(currTranslation) >= 0)
				intResult = false;
			else
				intResult = true;
		} else if (direction > 0) {
			if (Math.round(currTranslation) > viewSize - Math.round(drawableSize))
				intResult = true;
			else
				intResult = false;
		}

		return intResult;

	}

	static float clampDeltaBetweenEdges(float viewSize, float drawableSize, float currTranslate, float deltaTranslate) {
		float clampedTranslate = deltaTranslate;
		// maxTranslate is the lower end and minTranslate the upper end of the allowed range: [0,
		// gap] for a drawable smaller than the view, [view - drawable, 0] for a larger one. The
		// method returns a delta.
		float maxTranslate = viewSize > drawableSize ? 0 : (viewSize - drawableSize);
		float minTranslate = viewSize > drawableSize ? (viewSize - drawableSize) : 0;
		// Outside the range, a move back toward it may not pass its far end; inside, a move is cut
		// at whichever end it would cross; other moves return 0. Example: range [-920, 0], at -900
		// a delta of -50 is cut to -20.
		boolean leftMoveOutsideRegion = currTranslate < maxTranslate && deltaTranslate > 0;
		boolean rightMoveOutsideRegion = currTranslate > minTranslate && deltaTranslate < 0;
		if (leftMoveOutsideRegion) {
			if (deltaTranslate + currTranslate > minTranslate) {
				clampedTranslate = minTranslate - currTranslate;
			}
		} else if (rightMoveOutsideRegion) {
			if (deltaTranslate + currTranslate < maxTranslate) {
				clampedTranslate = maxTranslate - currTranslate;
			}
		} else if (currTranslate > maxTranslate && currTranslate < minTranslate) {
			if (deltaTranslate + currTranslate < maxTranslate) {
				clampedTranslate = maxTranslate - currTranslate;
			} else if (deltaTranslate + currTranslate > minTranslate) {
				clampedTranslate = minTranslate - currTranslate;
			}
		} else {
			clampedTranslate = 0;
		}
		return clampedTranslate;
	}

	/**
	 * Returns a delta. A drawable smaller than the view is centred whatever the delta: view 1080,
	 * drawable 800, at 40 gives 140 - 40 = 100. A larger one follows the delta up to the edges:
	 * gap -920, at -100 with delta 200 gives 100, bringing the translation to 0.
	 */
	static float centerTranslation(float viewSize, float drawableSize, float currTranslate, float deltaTranslate) {
		float gap = viewSize - drawableSize;
		float translateX = gap / 2;
		boolean addedMargin = translateX > 0;
		float resultTransX = currTranslate;
		if (addedMargin) {
			resultTransX = gap / 2 - currTranslate;
		} else {
			float max = resultTransX + deltaTranslate;
			if (max > 0) {
				resultTransX = -currTranslate;
			} else if (max < gap) {
				resultTransX = gap - currTranslate;
			} else {
				resultTransX = deltaTranslate;
			}
		}
		return resultTransX;
	}

	public void setFlashAreas(List<PolygonArea> flashAreas, int strokeColor) {
		this.flashAreas = flashAreas;
		this.strokeColor = strokeColor;

		postInvalidate();

	}

	/**
	 * Inverts the view mapping: scale, then translate, plus the last frame's camera matrix while a
	 * rotation mode is active. Without rotation, scale 2 and translation (100, 50) map a touch at
	 * (300, 250) to (100, 100).
	 */
	PointF toImageCoordinates(float x, float y) {
		updateMatrixValues();
		float[] f = new float[] { x, y };
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		float scale = matrixValues[Matrix.MSCALE_X];
		Matrix matrix = new Matrix();

		matrix.postScale(scale, scale);
		matrix.postTranslate(transX, transY);
		if (rotationMode != TrackingMode.NOTHING)
			matrix.postConcat(cameraMatrix);

		Matrix invert = new Matrix();
		matrix.invert(invert);
		invert.mapPoints(f);
		return new PointF(f[0], f[1]);
	}

	/**
	 * Linear search by name; when nothing matches it returns null, and loadMap turns that into a
	 * NullPointerException.
	 */
	private TileGrid findMap(String id) {
		for (TileGrid layerPack : maps) {
			if (layerPack.getName().equals(id))
				return layerPack;
		}

		return null;
	}

	private boolean updatePitch(float newPitch) {

		// Changes up to 0.1 degree are ignored and do not move the stored value, so slow drift
		// builds up until it passes the threshold.
		boolean notStationary = Math.abs(newPitch - sensorPitch) > 0.1f;
		if (notStationary) {
			sensorPitch = newPitch;
		}

		return notStationary;
	}

	public void loadMapById(String tocEntryId) {
		try {
			// Only IOException is logged here; an unknown id throws NullPointerException from
			// loadMap.
			loadMap(findMap(tocEntryId));
		} catch (IOException e) {
			String text = LocationMerger.exceptionToString(e);
			LocationMerger.log(logger, text);

		}

	}

	private void loadMapsForLocation(Location location) {
		// Every grid whose config contains the location is loaded in turn, so with overlapping
		// maps the last match in the list stays loaded; grids without a config are skipped.
		for (TileGrid tileGrid : maps) {
			if (tileGrid.getConfig() != null)
				if (tileGrid.getConfig().containsLocation(location, mapRotation))
					try {
						loadMap(tileGrid);
					} catch (IOException e) {
						String text = LocationMerger.exceptionToString(e);
						LocationMerger.log(logger, text);

					}

		}

	}

	private void loadMap(TileGrid tileGrid) throws IOException {
		if (tileGrid == null)
			throw new NullPointerException("map definition cannot be null");
		// Asking for the map that is already loaded does nothing.
		if (currentMapId == null || !currentMapId.equals(tileGrid.getName())) {
			if (tileGrid.getFiles() != null) {
				LocationMerger.log(logger, "Select Map for Tiles" + Arrays.toString(tileGrid.getFiles()));

				setImageDrawable(new TileDrawable(this, tileGrid.getFiles()));
			} else {
				LocationMerger.log(logger, "Select Map for Tiles" + Arrays.toString(tileGrid.getFiles()));

				setImageDrawable(new TileDrawable(this, tileGrid.getFiles()));
			}

			// Rotation and GPS area are set after setImageDrawable has computed its transform.
			// currentMapId is set last, so if building the drawable throws, the old id remains.
			setDrawableRotation(tileGrid.getScale());

			tileBitmapDrawable.setGpsArea(tileGrid.getConfig());
			currentMapId = tileGrid.getName();
		}
	}

	@Override
	public void onOrientationUpdated(float[] rotationMatrix, float[] orientation, float[] rawValues) {
		// convert the angles from radians to degrees
		double azimuth = rawValues[0] * 180f;
		double pitch = rawValues[1] * 180f;
		double roll = rawValues[2] * 180f;
		// Multiplying by 180 and dividing by pi gives degrees; 1.5708 radians becomes 90.
		float degAzimuth = (float) (azimuth / Math.PI);
		boolean rotated = isRotated(degAzimuth);
		float degPitch = (float) (pitch / Math.PI);
		// Each helper is called before being or-ed with rotated, so all three stored angles update
		// even when an earlier one already changed.
		rotated = updatePitch(degPitch) || rotated;
		float degRoll = (float) (roll / Math.PI);
		rotated = isRollChanged(degRoll) || rotated;
		// Nothing is redrawn when no angle changed, nor when rotation is off and there is no
		// location.
		if (!rotated || rotationMode == TrackingMode.NOTHING && location == null)
			return;

		this.postInvalidate();

	}

	private boolean isRotated(float azimuth) {
		// The map's own rotation is added, so the 0.1-degree dead band applies to the sum.
		if(mapRotation != null) {
			azimuth += mapRotation;
		}

		boolean notStationary = Math.abs(azimuth - this.baseRotation) > 0.1f;
		if (notStationary) {
			baseRotation = azimuth;
		}
		return notStationary;
	}

	private boolean isRollChanged(float newRoll) {

		boolean notStationary = Math.abs(newRoll - sensorRoll) > 0.1f;
		if (notStationary) {
			sensorRoll = newRoll;
		}

		return notStationary;
	}

	private OrientationTracker orientationSensor;
	
	public interface NavigationListener {

	}

	/**
	 * Appends without checking for duplicates, then schedules a redraw.
	 */
	public void addMarkedAreas(List<PolygonArea> newAreas) {
		for (PolygonArea area : newAreas) {
			markedAreas.add(area);
		}

		postInvalidate();
	}

	public void clearMarkedAreas() {
		markedAreas.clear();
	}

	/**
	 * Set Path which nodes will be used to navigate the user
	 * 
	 * @param path
	 *          Path with nodes included
	 * @param edgePath
	 *          Path with edges included
	 */
	public void setNavigationPaths(Path path, Path edgePath) {
		edgeNavigationPath = edgePath;
		nodeNavigationPath = path;
		postInvalidate();
	}

	/**
	 * Animates imageMatrix from the scale and translation captured in the constructor to the given
	 * end values, so create it just before starting it.
	 */
	class ZoomAnimation extends Animation {
		private final float startScale;
		private final float endScale;
		private final float endTranslateX;
		private final float endTranslateY;
		private final float startTranslateX;
		private final float startTranslateY;

		ZoomAnimation(float endScale, float endTranslateX, float endTranslateY) {

			updateMatrixValues();
			startScale = scale;
			startTranslateX = translateX;
			startTranslateY = translateY;

			this.endScale = endScale;
			this.endTranslateX = endTranslateX;
			this.endTranslateY = endTranslateY;

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float translateX;
			float translateY;
			// Refreshes the outer scale so the ratio below is relative to the current matrix.
			updateMatrixValues();
			// The last frame writes the end values exactly, so rounding from the stepwise updates
			// does not remain.
			if (interpolatedTime >= 1f) {
				imageMatrix.getValues(matrixValues);
				matrixValues[Matrix.MSCALE_X] = endScale;
				matrixValues[Matrix.MSCALE_Y] = endScale;
				matrixValues[Matrix.MTRANS_X] = endTranslateX;
				matrixValues[Matrix.MTRANS_Y] = endTranslateY;
				imageMatrix.setValues(matrixValues);
			} else {

				// Start 1, end 2, at 0.5 the target is 1.5; at a current scale of 1.2 the matrix
				// is scaled by 1.25. postScale also scales the translation, so the translation is
				// read again before the delta is added.
				float newScale = startScale + (endScale - startScale) * interpolatedTime;
				float scaled = newScale / TouchImageView.this.scale;
				imageMatrix.postScale(scaled, scaled);
				imageMatrix.getValues(matrixValues);
				translateX = matrixValues[Matrix.MTRANS_X];
				translateY = matrixValues[Matrix.MTRANS_Y];
				float newTransX = startTranslateX + (endTranslateX - startTranslateX) * interpolatedTime;
				float newTransY = startTranslateY + (endTranslateY - startTranslateY) * interpolatedTime;
				float transX = newTransX - translateX;
				float transY = newTransY - translateY;
				imageMatrix.postTranslate(transX, transY);

			}

			ViewCompat.postInvalidateOnAnimation(TouchImageView.this);
		}
	}
	
}
