/*
 * Shows the talk screen's button container only while its gallery adapter holds at least one item,
 * and hides it otherwise.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class GalleryVisibilityListener implements EyeGuideCFGallery.OnDataChangedListener {
    private final TalkDetailsFragment owner;

    GalleryVisibilityListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        if (owner.gallery.getAdapter().getCount() > 0) {
            owner.buttonContainer.setVisibility(View.VISIBLE);
        } else {
            owner.buttonContainer.setVisibility(View.GONE);
        }
    }
}
