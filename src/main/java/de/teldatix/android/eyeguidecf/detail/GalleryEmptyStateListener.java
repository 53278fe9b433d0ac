/*
 * Shows the owner's button container only while the gallery's adapter has items, and checks again
 * on every data change.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class GalleryEmptyStateListener implements EyeGuideCFGallery.OnDataChangedListener {
    private final ExhibitorDetailsFragment owner;

    GalleryEmptyStateListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        // The gallery must already have an adapter when data changes are reported.
        if (owner.gallery.getAdapter().getCount() > 0) {
            owner.buttonContainer.setVisibility(View.VISIBLE);
        } else {
            owner.buttonContainer.setVisibility(View.GONE);
        }
    }
}
