/*
 * Wraps one inflated list-item row and fills its title, subtitles, left image and right image
 * through chainable setters that each return the same instance; the caller then takes the row from
 * getView. The constructor caches the title and left image views, while the subtitle and right
 * image views are looked up by their setters. Image files are read through the app's image cache,
 * and setNumber builds a segment image path before handing it to setLeftImageFile.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

public class DetailItemView {

	Resources resources;
	View rootView;
	ImageView rightImage;
	TextView titleView;
	ImageView leftImage;
	TextView subtitleView;
	TextView subsubtitleView;
	LayoutInflater inflater;

	/**
	 * Inflates with attachToRoot set to false, so the caller must add getView() to a parent
	 * itself. The separator is only ever made visible here, never hidden, so when showSeparator is
	 * false the layout's own default applies; a null showSeparator throws on unboxing.
	 */
	public DetailItemView(int layoutId, LayoutInflater inflater, ViewGroup parent, Resources res, final Boolean showSeparator) {
		this.inflater = inflater;
		this.resources = res;
		rootView = inflater.inflate(layoutId, parent, false);
		titleView = (TextView) rootView.findViewById(R.id.detail_view_item_title);
		leftImage = (ImageView) rootView.findViewById(R.id.detail_view_item_image_left);
		if (showSeparator) rootView.findViewById(R.id.detail_view_item_separator).setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the default list item layout and leaves the separator at the layout's default.
	 */
	public DetailItemView(LayoutInflater inflater, ViewGroup parent, Resources res) {
		this(inflater, parent, res, false);
	}

	public DetailItemView(LayoutInflater inflater, ViewGroup parent, Resources res, final Boolean showSeparator) {
		this(R.layout.detail_view_list_item, inflater, parent, res, showSeparator);
	}

	/**
	 * Fills views from the arguments in order: the first goes to the title, the second to the
	 * subtitle, the third to the sub-subtitle. The switch falls through from case 3 down to case
	 * 1, so three values reach all three views, while zero or more than three values set nothing.
	 * A null or empty entry leaves its view untouched rather than hiding it. Example: ("A", "",
	 * "C") sets title A and sub-subtitle C and leaves the subtitle as it was.
	 */
	public DetailItemView setSubtitles(String... subtitles) {
		subtitleView = (TextView) rootView.findViewById(R.id.detail_view_item_subtitle);
		subsubtitleView = (TextView) rootView.findViewById(R.id.detail_view_item_subsubtitle);
		switch (subtitles.length) {
			case 3:
				if (!TextUtils.isEmpty(subtitles[2])) {
					subsubtitleView.setVisibility(View.VISIBLE);
					subsubtitleView.setText(subtitles[2]);
				}
			case 2:
				if (!TextUtils.isEmpty(subtitles[1])) {
					subtitleView.setVisibility(View.VISIBLE);
					subtitleView.setText(subtitles[1]);
				}
			case 1:
				if (!TextUtils.isEmpty(subtitles[0])) {
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(subtitles[0]);
				}
		}
		return this;
	}

	/**
	 * A null file, or a bitmap the cache does not return, leaves the left image unchanged;
	 * otherwise the bitmap is wrapped with this row's resources and shown through setLeftImage.
	 */
	public DetailItemView setLeftImageFile(File file) {
		if (file != null) {
			Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(file);
			if (bitmap != null) {
				setLeftImage(new BitmapDrawable(resources, bitmap));
			}
		}
		return this;
	}

	public DetailItemView setLeftImage(Drawable drawable) {
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageDrawable(drawable);
		// Replaces any colour filter on the view with one of colour 0, which is fully transparent,
		// so the drawable is shown in its own colours.
		leftImage.setColorFilter(0);
		return this;
	}

	public DetailItemView setLeftImageResource(int resourceId) {
		leftImage = (ImageView) rootView.findViewById(R.id.detail_view_item_image_left);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(resourceId);
		return this;
	}

	/**
	 * A null drawable hides the right image and makes the whole row non-clickable; a non-null
	 * drawable shows it and makes the row clickable, so the row's clickability always follows the
	 * right image.
	 */
	public DetailItemView setRightImage(Drawable drawable) {
		rightImage = (ImageView) rootView.findViewById(R.id.detail_view_item_image_right);
		if (drawable == null) {
			rightImage.setVisibility(View.GONE);
			rootView.setClickable(false);
		} else {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageDrawable(drawable);
			rootView.setClickable(true);
		}
		return this;
	}

	public View getView() {
		return rootView;
	}

	/** Shows the icon of the numbered segment, "<number>.png" of the segment pictures, on the left. */
	public DetailItemView setNumber(int number) {
		// For number 7 the name looked up is "7.png"; a null path sets nothing and keeps the
		// current left image.
		String path = DisplayUtils.getSegmentPath(number + ".png");
		if (path != null)
			setLeftImageFile(new File(path));
		return this;
	}
}
