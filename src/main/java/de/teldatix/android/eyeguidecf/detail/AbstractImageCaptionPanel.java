/*
 * Builds image-with-caption rows inside two linear layouts for detail screens, from three parallel
 * arrays that subclasses supply: image keys, caption texts and URL suffixes. populateCaptions
 * walks the keys and calls addCaption for each one. addCaption inflates a row and takes one of two
 * routes. It either decodes the local file from getImageFile at once, or, when captions are
 * enabled and getCacheFolder gives a non-empty folder, starts a Glide file download whose
 * ImageLoadTarget shows the local file first and the downloaded file when it is ready. Both routes
 * end in decodeAndShowImage, which scales the bitmap, sets the caption and sets up a zoom click.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.File;

public abstract class AbstractImageCaptionPanel extends BaseDetailFragment {
    /**
     * Off by default; together with a non-empty getCacheFolder it switches addCaption from local
     * decoding to a download.
     */
    protected boolean captionsEnabled = false;
    /**
     * Receives the first image in single-column mode; it must be non-null before populateCaptions
     * runs, because its child count is read first.
     */
    protected LinearLayout primaryLayout;

    protected LinearLayout secondaryLayout;

    protected void addCaption(LinearLayout captionPanel, String dirName, String caption, String suffix) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing the panel with attachToRoot false gives the row the panel's layout params
        // without adding it, and the next line adds it.
        View view = inflater.inflate(R.layout.image_caption, captionPanel, false);
        captionPanel.addView(view);
        // A panel that starts hidden becomes visible with its first row.
        captionPanel.setVisibility(View.VISIBLE);

        ProgressBar captionProgressBar = view.findViewById(R.id.progressbar);
        // mutate() puts the color filter on this row's drawable rather than on state it may share
        // with other progress bars.
        Drawable drawable = captionProgressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_color), PorterDuff.Mode.SRC_IN);
        captionProgressBar.setProgressDrawable(drawable);

        File file = getImageFile(dirName);
        String cacheFolder = getCacheFolder();
        // The base getCacheFolder returns null, so only a subclass that overrides it and also sets
        // captionsEnabled takes the download path.
        if (captionsEnabled && cacheFolder != null && cacheFolder.length() > 0)
            loadImage(view, cacheFolder, dirName, caption, suffix, file);
        else
            showImage(view, file, caption);
    }

    /**
     * Adds a row for each non-null key and rebuilds only when the layouts lack the expected rows.
     * Example with singleColumn and four keys: max is 3, key 0 goes to primaryLayout and keys 1 to
     * 3 go to secondaryLayout. A second call then finds primary filled and secondary at 3, and
     * does nothing.
     */
    protected void populateCaptions(boolean singleColumn) {
        String[] bigImages = openTempFile();
        String[] thumbImages = getImageUrls();
        String[] captionsArr = getCaptions();
        if (thumbImages != null) {
            // in single column mode the first image goes to the primary layout
            int max = singleColumn ? thumbImages.length - 1 : thumbImages.length;

            // In two-column mode primaryLayout stays empty, so every call enters this block, and
            // the max check in the loop stops it at once when secondaryLayout is already full.
            if (primaryLayout.getChildCount() == 0 || secondaryLayout.getChildCount() != max) {
                // A null key leaves secondaryLayout one row short of max, so each later call
                // clears it and rebuilds it. For example, three keys with one null give two rows
                // against a max of 3.
                if (secondaryLayout.getChildCount() != 0 && secondaryLayout.getChildCount() != max)
                    secondaryLayout.removeAllViews();

                for (int i = 0; i < thumbImages.length; i++) {
                    String dirName = thumbImages[i];
                    String caption = null;
                    // Captions and suffixes may be shorter than the key array; missing positions
                    // stay null, and a null caption hides the caption text.
                    if (captionsArr != null && i < captionsArr.length)
                        caption = captionsArr[i];

                    String suffix = null;
                    if (bigImages != null && i < bigImages.length)
                        suffix = bigImages[i];

                    if (dirName != null) {
                        // The first key is skipped when the primary row already exists, and the
                        // else branch keeps it out of the secondary layout either way.
                        if (i == 0 && singleColumn && primaryLayout.getChildCount() == 0)
                            addCaption(primaryLayout, dirName, caption, suffix);
                        else if (!(i == 0 && singleColumn)) {
                            // Stops once secondaryLayout holds max rows, which prevents duplicate
                            // rows on repeated calls.
                            if (secondaryLayout.getChildCount() == max)
                                break;

                            addCaption(secondaryLayout, dirName, caption, suffix);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a Glide request tied to this fragment's lifecycle that downloads the image to a file
     * and reports to an ImageLoadTarget for this row.
     */
    protected void loadImage(View view, String cacheFolder, String dirName, String caption, String suffix, File file) {
        RequestBuilder<File> request = Glide.with(this).asFile();
        String url = buildImageUrl(dirName, cacheFolder, suffix);
        request.load(url);
        request.into(new ImageLoadTarget(this, view, caption, dirName, cacheFolder, suffix, file));
    }

    /**
     * Local-only path: decodes at source density 320 with no web URI, so a click opens the local
     * file, then hides the spinner.
     */
    void showImage(View view, File file, String caption) {
        showImageWithCaption(view, file, caption, null);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
    }

    void showImageWithCaption(View view, File file, String caption, String uri) {
        decodeAndShowImage(view, file, caption, 320, uri);
    }

    /**
     * Does nothing when file is null. It scales from density to the screen dpi: a 320 source on a
     * 240 dpi screen gives 0.75x, so a 400 px wide image becomes 300 px.
     */
    void decodeAndShowImage(View view, File file, String caption, int density, String uri) {
        if (file != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = DisplayUtils.getDpi();
                options.inScaled = true;
                options.inDensity = density;
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                ImageView imageView = view.findViewById(R.id.image_caption_image);
                // An undecodable file leaves the ImageView unchanged and without a click handler,
                // but the caption is still applied.
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    imageView.setOnClickListener(v -> {
                        // The label is looked up at click time and stays empty if the fragment has
                        // no context by then.
                        String label = "";
                        if (getContext() != null)
                            label = getContext().getString(R.string.zoom_image);
                        // A non-empty web URI takes precedence over the local file path.
                        if (TextUtils.isEmpty(uri))
                            listener.openUri(UriFactory.mapFileUri(file.getAbsolutePath(), label));
                        else
                            listener.openUri(UriFactory.webUri(uri, label));
                    });
                }

                TextView captionView = view.findViewById(R.id.image_caption_text);
                if (!TextUtils.isEmpty(caption))
                    captionView.setText(caption);
                else
                    captionView.setVisibility(View.GONE);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding is logged, and the row keeps no caption
                // text.
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Returning null turns downloads off; subclasses override this to enable them.
     */
    protected String getCacheFolder() {
        return null;
    }

    /**
     * Image keys by position; each non-null key becomes a row and is passed to getImageFile and
     * buildImageUrl. A null array yields no rows.
     */
    abstract String[] getImageUrls();

    abstract String[] getCaptions();

    abstract String[] openTempFile();

    /**
     * Maps a key to its local file; a null file leaves the row empty unless a download arrives.
     */
    abstract File getImageFile(String key);

}
