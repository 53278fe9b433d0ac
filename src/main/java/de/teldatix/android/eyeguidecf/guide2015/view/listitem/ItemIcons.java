/*
 * Static helpers for list rows. They map an entity's favorite state code to a drawable resource,
 * and they show or hide an icon, image or text view depending on whether there is something to
 * show. Icons are chosen only by exact state codes, and Talk items can get a distinct icon when
 * the favorites store reports Talk favorites complete.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

final class ItemIcons {
	
	/**
	 * Returns -1 when the state matches no case and favorites are hidden. A null favoriteState
	 * throws NullPointerException when the switch unboxes it.
	 */
	public static int getIconRes(BaseEntity2 e, Integer favoriteState, boolean favoritesVisible) {
		// maps the favorite state code to its list icon
		switch (favoriteState) {
			case 4: {
				return R.drawable.list_fav_checked;
			}
			case 8: {
				// Completion is asked of the favorites store as a whole, not of this entity. For
				// state 8 a Talk gets list_talk_fav_complete when the check is true and
				// list_fav_checked when it is false; any other entity gets list_fav_complete.
				if ((e instanceof Talk)) {
					if (AppContext.getFavorites().isTalkFavoriteComplete()) {
						return R.drawable.list_talk_fav_complete;
					} else {
						return R.drawable.list_fav_checked;
					}
				} else {
					return R.drawable.list_fav_complete;
				}
			}
			case 20 : {
				return R.drawable.list_fav_checked_note;
			}
			case 36 : {
				return R.drawable.list_fav_checked_picture;
			}
			case 52: {
				return R.drawable.list_fav_checked_note_picture;
			}
			case 24: {
				if ((e instanceof Talk)) {
					if (AppContext.getFavorites().isTalkFavoriteComplete()) {
						return R.drawable.list_talk_fav_complete_note;
					} else {
						return R.drawable.list_fav_checked_note;
					}
				} else {
					return R.drawable.list_fav_complete_note;
				}
			}
			case 40: {
				if ((e instanceof Talk)) {
					if (AppContext.getFavorites().isTalkFavoriteComplete()) {
						return R.drawable.list_talk_fav_complete_picture;
					} else {
						return R.drawable.list_fav_checked_picture;
					}
				} else {
					return R.drawable.list_fav_complete_picture;
				}
			}
			case 56: {
				if ((e instanceof Talk)) {
					if (AppContext.getFavorites().isTalkFavoriteComplete()) {
						return R.drawable.list_talk_fav_complete_note_picture;
					} else {
						return R.drawable.list_fav_checked_note_picture;
					}
				} else {
					return R.drawable.list_fav_complete_note_picture;
				}
			}
			case 34 : {
				return R.drawable.list_picture;
			}
			case 18: {
				return R.drawable.list_note;
			}
			case 50: {
				return R.drawable.list_note_picture;
			}
		}

		// Unmatched codes such as 0 or 12 fall back to the fff drawable when favorites are
		// visible.
		if (favoritesVisible) {
			return R.drawable.fff;
		}
		return -1;
	}
	
	public static int getIconRes(BaseEntity2 e, boolean favoritesVisible) {
		// Reads the state stored on the entity; the three-argument form lets a caller pass a
		// freshly queried state instead.
		final Integer favoriteState = e.getFavoriteState();
		return getIconRes(e, favoriteState, favoritesVisible);		
	}
	
	public static void showIcon(ImageView imageView, BaseEntity2 e, boolean favoritesVisible) {
		int iconId = getIconRes(e, favoritesVisible);
		// The -1 "no icon" result fails this test and hides the view.
		if (iconId > 0) {   
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(iconId);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
	
	public static boolean setImageFromFile(File image, ImageView view) {
		// A synchronous cache lookup. It returns false when the cache yields no usable bitmap, and
		// callers use that to start an async load.
		Bitmap b = EyeGuideCFApp.getInstance().getImageCache().loadBitmap(image);
		return setBitmap(b, view);
	}

	private static boolean setBitmap(Bitmap image, ImageView view) {
		// A recycled bitmap can no longer be drawn, so it is treated like a missing one and the
		// view is hidden.
		if (image == null || image.isRecycled()) {
			view.setImageBitmap(null);
			view.setVisibility(View.GONE);
			return false;
		}
		view.setImageBitmap(null);
		view.setVisibility(View.VISIBLE);
		view.setImageBitmap(image);
		return true;
	}

	public static void setTextOrHide(CharSequence text, TextView targetView) {
		// Null and empty text both hide the view; the old text stays in place but is not shown.
		if(!TextUtils.isEmpty(text)) {
			targetView.setText(text);
			targetView.setVisibility(View.VISIBLE);
		} else {
			targetView.setVisibility(View.GONE);
		}
	}
}
