package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Shows the picture notes container of the job page only while the
 * gallery has entries.
 */
class SecondaryEmptyViewUpdater implements EyeGuideCFGallery.OnDataChangedListener {
    final JobDetailsFragment fragment;

    SecondaryEmptyViewUpdater(JobDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        boolean hasImages = fragment.gallery.getAdapter().getCount() > 0;
        // GONE rather than INVISIBLE, so an empty gallery takes no layout space on the job page.
        fragment.buttonContainer.setVisibility(hasImages ? View.VISIBLE : View.GONE);
    }
}
