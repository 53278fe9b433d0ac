/*
 * Keeps the brand page's picture notes container in step with its gallery, hiding the container
 * while the gallery adapter is empty.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Shows the picture notes container only while the gallery has entries.
 */
class EmptyViewUpdater implements EyeGuideCFGallery.OnDataChangedListener {
    final BrandDetailsFragment fragment;

    EmptyViewUpdater(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        // Any count above zero shows the container; zero sets it to GONE.
        boolean hasImages = fragment.gallery.getAdapter().getCount() > 0;
        fragment.buttonContainer.setVisibility(hasImages ? View.VISIBLE : View.GONE);
    }
}
