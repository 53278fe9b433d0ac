/*
 * Keeps the fragment's buttonContainer in step with its gallery: on every data change it shows the
 * container when the gallery adapter holds at least one item, and sets it to GONE when the count
 * is 0.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class GalleryVisibilityListener2 implements EyeGuideCFGallery.OnDataChangedListener {
    final ProductDetailsFragment holder;

    GalleryVisibilityListener2(ProductDetailsFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onDataChanged() {
        if (holder.gallery.getAdapter().getCount() > 0) {
            holder.buttonContainer.setVisibility(View.VISIBLE);
        } else {
            holder.buttonContainer.setVisibility(View.GONE);
        }
    }
}
