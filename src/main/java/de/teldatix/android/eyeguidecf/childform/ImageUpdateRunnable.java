/*
 * Decodes the child's stored picture string into a bitmap and shows it, hiding the add-image
 * button so the photo takes its place in the form.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.ImageUtils;

class ImageUpdateRunnable implements Runnable {

    final ChildCreateFragment fragment;

    ImageUpdateRunnable(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.photoView.setImageBitmap(ImageUtils.decodeFromString(fragment.child.getPicture()));
        fragment.photoView.setVisibility(View.VISIBLE);
        fragment.addImageButton.setVisibility(View.GONE);
    }
}
