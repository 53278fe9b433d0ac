package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Shows the picture notes container of the press page only while the
 * gallery has entries.
 */
class PressEmptyViewUpdater implements EyeGuideCFGallery.OnDataChangedListener {
    final PressInfoFragment fragment;

    PressEmptyViewUpdater(PressInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChanged() {
        boolean hasImages = fragment.gallery.getAdapter().getCount() > 0;
        // GONE rather than INVISIBLE, so an empty gallery takes no layout space on the press page.
        fragment.buttonContainer.setVisibility(hasImages ? View.VISIBLE : View.GONE);
    }
}
