/*
 * Adapts a BaseDetailFragment to the GalleryItemLoadTask base class by answering its two view
 * lookups with the fragment's buttonContainer and gallery fields, which are read on every call
 * rather than stored here.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.activities.tasks.GalleryItemLoadTask;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class DetailsViewProvider extends GalleryItemLoadTask {
    final BaseDetailFragment container;

    DetailsViewProvider(BaseDetailFragment container) {
        this.container = container;
    }

    @Override
    public ViewGroup getContainer() {
        return container.buttonContainer;
    }

    @Override
    public EyeGuideCFGallery getGallery() {
        return container.gallery;
    }
}
