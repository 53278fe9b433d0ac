/*
 * MapView that stops a parent view from intercepting touches while a gesture is down, so that an
 * enclosing view such as a scroll container cannot take over map gestures. The parent addressed is
 * the one set through setViewParent, or the direct parent when none is set.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class CustomMapView extends MapView {

	private ViewParent viewParent;

	public CustomMapView(Context context) {
		super(context);
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomMapView(Context context, GoogleMapOptions options) {
		super(context, options);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		int i = motionEvent.getAction();
		// Down blocks interception and up releases it; ACTION_UP falls through to default, which
		// only breaks. Cancel and other actions leave the last setting, and MapView still receives
		// every event.
		switch (i) {
		case MotionEvent.ACTION_DOWN:
			if (viewParent == null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				viewParent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (viewParent == null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
		default:
			break;
		}
		return super.onInterceptTouchEvent(motionEvent);
	}

	/**
	 * Passing null goes back to using getParent().
	 */
	public void setViewParent(ViewParent viewParent) {
		this.viewParent = viewParent;
	}
}
