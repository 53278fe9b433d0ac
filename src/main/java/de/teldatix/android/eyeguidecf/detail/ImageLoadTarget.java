/*
 * Receives the result of the Glide file download started by loadImage for one caption row. While
 * loading it shows the local file. On success it shows the downloaded file with its web URL as
 * click target, and on success or failure it hides the row's spinner.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

class ImageLoadTarget extends SimpleTarget<File> {
    private final AbstractImageCaptionPanel owner;
    private final View view;
    private final String caption;
    private final String dirName;
    /**
     * Holds the cache folder passed in by loadImage, which is fed back to buildImageUrl to rebuild
     * the download URL.
     */
    private final String baseName;
    private final String suffix;
    private final File file;

    ImageLoadTarget(AbstractImageCaptionPanel owner, View view, String caption, String dirName, String baseName, String suffix, File file) {
        this.owner = owner;
        this.view = view;
        this.caption = caption;
        this.dirName = dirName;
        this.baseName = baseName;
        this.suffix = suffix;
        this.file = file;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Decodes the local file at source density 320, the density showImage uses; at 480 dpi
        // that is 1.5x.
        owner.decodeAndShowImage(view, file, caption, 320, null);
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        // Passing the rebuilt URL makes a click open the web image instead of the local file.
        owner.showImageWithCaption(view, resource, caption, owner.buildImageUrl(dirName, baseName, suffix));

        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // On failure the locally decoded image from onLoadStarted stays in place.
        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
    }
}
