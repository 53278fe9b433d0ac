/*
 * Handles the gallery's long-press dialog: position 0 deletes and 1 shares the currently selected
 * image, other positions do nothing, and the dialog is dismissed in every case.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

class GalleryActionListener implements DialogInterface.OnClickListener {

	final EyeGuideCFGallery gallery;

	GalleryActionListener(EyeGuideCFGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (EyeGuideCFGallery.GalleryAction.DELETE.getCode() == which) {
			EyeGuideCFGallery.deleteImage(gallery, gallery.getSelectedView());
		} else if (EyeGuideCFGallery.GalleryAction.SEND1.getCode() == which) {
			gallery.shareImage(gallery.getSelectedView());
		}
		dialog.dismiss();
	}
}
