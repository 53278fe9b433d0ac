/*
 * Same adapter as for GalleryItemLoadTask, but for GalleryLoadTask: it answers the container and
 * gallery lookups with the fragment's buttonContainer and gallery fields at call time.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.activities.tasks.GalleryLoadTask;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class ViewProvider extends GalleryLoadTask {
    final BaseDetailFragment fragment;

    ViewProvider(BaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ViewGroup getContainer() {
        return fragment.buttonContainer;
    }

    @Override
    public EyeGuideCFGallery getGallery() {
        return fragment.gallery;
    }
}
