/*
 * Image gallery whose item views carry their file path as tag, offering delete or share on long
 * press. Deleting removes the file and works out from its underscore-separated name which catalog
 * record it belonged to. It then queries that record's images again and reloads the gallery with
 * them, hiding the gallery when the query gives null or no record matched. Each adapter set,
 * including that reload, notifies the registered data-changed listener.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.ImageListAdapter;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.FileIntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EyeGuideCFGallery extends Gallery {

	/**
	 * Codes are compared with the position of the chosen item in galleryLongClickOptions: 0
	 * deletes, 1 shares.
	 */
	enum GalleryAction {
		DELETE(0), SEND1(1);

		private int code;

		GalleryAction(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private OnDataChangedListener dataChangedListener = null;

	public EyeGuideCFGallery(Context context) {
		super(context);
	}

	public EyeGuideCFGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EyeGuideCFGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Lets the dialog listener delete the image shown by the given view.
	static void deleteImage(EyeGuideCFGallery gallery, View v) {
		gallery.deleteFileAndReload(v);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Default long-press handling runs first; the dialog listener then acts on whichever view
		// is selected when an item is picked.
		super.onLongPress(e);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.choose_general);
		builder.setItems(R.array.galleryLongClickOptions, new GalleryActionListener(this));
		builder.create().show();
	}

	public void setOnDataChangedListener(OnDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}

	/**
	 * Drops the first and last underscore parts and rejoins the rest: x_12_3.jpg gives 12,
	 * x_a_b_c.jpg gives a_b, and fewer than three parts give an empty string.
	 */
	private String joinMiddleParts(String[] parts) {
		if (parts.length == 3) {
			return (parts[1]);
		}
		List<String> middle = new ArrayList<String>();
		for (int i = 1; i < parts.length - 1; i++) {
			middle.add(parts[i]);
		}
		return TextUtils.join("_", middle);
	}

	/**
	 * Does nothing without a tag; otherwise expects the tag to be a String path and offers that
	 * file as an image stream through a chooser.
	 */
	final void shareImage(View v) {
		if (v.getTag() != null) {
			String fileName = (String) v.getTag();
			File imageFile = new File(fileName);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			FileIntentUtils.putFileExtra(shareIntent, getContext(), Intent.EXTRA_STREAM, imageFile, 1);
			getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.notes_share_image)));
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		notifyDataChanged();
	}

	/**
	 * The record type is chosen by which host name the first part ends with, in the order below,
	 * first match winning; the joined middle parts are the key passed to the lookup.
	 */
	private void deleteFileAndReload(View v) {
		if (v.getTag() != null && v.getTag() instanceof String) {
			String fileName = (String) v.getTag();
			File toDelete = new File(fileName);
			String[] fileParsParts = toDelete.getName().split("_");
			String prefix = fileParsParts[0];
			String middle = joinMiddleParts(fileParsParts);
			BaseEntity2 entity = null;
			BaseItem item = null;
			if (prefix.endsWith(EyeGuideCFApp.getInstance().companiesHost)) {
				item = FeatureFlags.INSTANCE.getCompany(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().talksHost) || prefix.endsWith(EyeGuideCFApp.getInstance().companyAppointmentHost)) {
				entity = DetailLoaders.loadTalkItem(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().productsHost)) {
				item = FeatureFlags.INSTANCE.getProduct(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().vehiclesHost)) {
				item = FeatureFlags.INSTANCE.getVehicle(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().jobsHost)) {
				entity = DetailLoaders.loadJob(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().brandHost)) {
				item = FeatureFlags.INSTANCE.getBrand(middle);
			} else if (prefix.endsWith(EyeGuideCFApp.getInstance().infoHost)) {
				item = FeatureFlags.INSTANCE.getInfo(middle);
			}
			// The file is deleted whether or not a record matched.
			toDelete.delete();

			// Items and entities expose their type differently, so each branch passes its own type
			// value along with the deleted file's path.
			String[] paths = null;
			if (item != null) {
				paths = AppContext.getContentManager().queryImages(item.getId(), item.getType().getCode(), item.getTitle(), fileName);
			} else if (entity != null) {
				paths = AppContext.getContentManager().queryImages(entity.getId(), entity.getType(), entity.getTitle(), fileName);
			}

			if (paths != null) {
				setAdapter(new ImageListAdapter(paths));
				setVisibility(VISIBLE);
			} else {
				setVisibility(GONE);
			}
		}
	}

	private void notifyDataChanged() {
		if (dataChangedListener != null) {
			dataChangedListener.onDataChanged();
		}
	}

	/**
	 * Called after every setAdapter on the gallery.
	 */
	public interface OnDataChangedListener {

		public void onDataChanged();

	}

}
