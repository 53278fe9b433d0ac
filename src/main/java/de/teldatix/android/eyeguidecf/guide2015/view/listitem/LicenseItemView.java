/*
 * Row holder for a license entry. It shows the entry's logo from the license directory, loading it
 * asynchronously on a cache miss, and pads the text block according to whether a logo exists. It
 * then shows the license and info text, and refreshes the mode image unless reorder is on.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

import java.io.File;

public final class LicenseItemView extends FavoritableItemView {

	final TextView text;
	final TextView info;
	final View textContainer;
	final ImageView logo;
	private final View root;
	/**
	 * Pixel values of 5 dp and 10 dp, computed locally with the same truncating dp conversion as
	 * the base class paddings.
	 */
	private final int smallPadding2;
	private final int largePadding2;

	public LicenseItemView(View v) {
		super(v, 0);

		iconSize = null;
		logo = ViewFinder.findImageView(v, R.id.list_item_license_logo);
		text = ViewFinder.findTextView(v, R.id.list_item_license_text);
		info = ViewFinder.findTextView(v, R.id.list_item_license_info);
		textContainer = ViewFinder.findView(v, R.id.list_item_license_text_container);
		root = v;

		final Resources res = v.getResources();
		largePadding2 = (int)TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		smallPadding2 = (int)TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
	}

	public static File logoFile(LicenseEntry license) {
		String logoName = license.getLogoName();
		// bind treats a null file as having no logo.
		return StorageManager.INSTANCE.getLicenseDir(logoName);
	}

	@Override
	public void bind(Item entity) {
		LicenseEntry license = (LicenseEntry)entity;
		// Must be set before updateModeImage, which reads it.
		item = license;

		File logoFile = logoFile(license);
		if (logoFile == null) {
			logo.setVisibility(View.GONE);
			// Without a logo the text gets 10 dp on both sides; with a logo the left side shrinks
			// to 5 dp. Top and bottom are 2 raw pixels, not dp.
			textContainer.setPadding(largePadding2, 2, largePadding2, 2);
		} else {
			textContainer.setPadding(smallPadding2, 2, largePadding2, 2);
			// On a cache miss the logo stays hidden until loadImage's callback fills it, provided
			// the holder still shows this entry.
			if (!ItemIcons.setImageFromFile(logoFile, logo)) {
				loadImage(logoFile, entity);
			}
		}

		root.setBackgroundColor(Color.TRANSPARENT);
		if (!isReorderEnabled()) {
			updateModeImage();
		}
		text.setText(license.getLicenseText());

		// A null or empty info text hides the info view.
		ItemIcons.setTextOrHide(license.getInfoText(), info);
	}

	@Override
	protected void bindLogo(Item entity) {
		LicenseEntry license = (LicenseEntry)entity;
		ItemIcons.setImageFromFile(logoFile(license), logo);
	}
}
