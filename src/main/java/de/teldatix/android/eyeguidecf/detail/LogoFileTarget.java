/*
 * Glide target that shows a logo file in imageView and toggles the details_logo_progressbar found
 * under parentView. When loading starts, the spinner appears and the file given at construction is
 * shown at once. On success the delivered file replaces it and the spinner hides. On failure only
 * the spinner hides, so the image shown at start stays visible.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

class LogoFileTarget extends SimpleTarget<File> {
    final BaseDetailFragment fragment;
    final ImageView imageView;
    final View parentView;
    final File file;

    LogoFileTarget(BaseDetailFragment fragment, ImageView imageView, View parentView, File file) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.parentView = parentView;
        this.file = file;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.VISIBLE);
        fragment.showFileImage(imageView, file);
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
        fragment.showFileImage(imageView, resource);
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.GONE);
    }
}
