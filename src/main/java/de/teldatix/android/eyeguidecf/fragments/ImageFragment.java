/*
 * Shows one image from storage in an ImageView so that it covers the whole view with the overflow
 * cropped equally on both sides. createContentView reads the image path from the fragment's uri.
 * onViewCreated registers a LayoutChangeListener that is given this fragment. scaleImageToView
 * then decodes the file and scales it to the current viewWidth and viewHeight.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;

public class ImageFragment
	extends BaseFragment2
{

    /**
     * Taken from the uri's "path" query parameter; when it is null or empty, a placeholder media
     * file is shown instead.
     */
    private String imagePath;
    private Bitmap originalBitmap;
    private Bitmap scaledBitmap;

    /**
     * Both sizes start at -1 and are used directly as the target size in scaleImageToView, so they
     * must hold the real view size before that method runs.
     */
    int viewWidth = -1;
    int viewHeight = -1;

    /**
     * Decodes the file, scales it by the larger of the two axis ratios, and offsets it through an
     * image matrix to centre it. Example: a 400x800 view and a 200x200 bitmap give sx=2 and sy=4,
     * so the scale is 4 and the scaled bitmap is 800x800; dtx=-(800-400)*0.5=-200 and dty=0.
     */
    final void scaleImageToView() {
        final ImageView image = (ImageView) getView()
            .findViewById(R.id.fragment_image_imageview);
        image.setBackgroundColor(Color.WHITE);
        File tmpFile;
        if (TextUtils.isEmpty(imagePath)) {
            tmpFile = DateUtils.findMediaFile("placeholder", true);
        } else {
            tmpFile = StorageManager.INSTANCE.getBackgroundFile(imagePath);
        }

        // A missing or nonexistent file leaves the ImageView with only its white background.
        if (tmpFile != null && tmpFile.exists()) {
			/*
			 * All right, recreate the scaled bitmap, based on
			 * the new sizes.
			 */
            originalBitmap = DateUtils.decodeCachedBitmap(tmpFile, null);

            if (originalBitmap == null) {
                AppLogger.logInfo(ImageFragment.class.getName() + " setBackground failed: bitmap null");
                return;
            }

            final float sx = (float) viewWidth / (float) originalBitmap.getWidth();
            final float sy = (float) viewHeight / (float) originalBitmap.getHeight();
            // Taking the maximum makes both scaled sides at least as large as the view, so the
            // image covers it and the excess is cropped.
            final float scale = Math.max(sx, sy);
            final int w = (int) (originalBitmap.getWidth() * scale);
            final int h = (int) (originalBitmap.getHeight() * scale);

            // An out-of-memory failure while scaling clears scaledBitmap, logs the failure and
            // leaves the previous image in place.
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h, true);
            } catch (OutOfMemoryError e) {
                AppLogger.logInfo(ImageFragment.class.getName() + " setBackground failed: newBitmap null");
                scaledBitmap = null;
                return;
            }

            final Matrix matrix = new Matrix();
            final float dtx = -(w - viewWidth) * 0.5f;
            final float dty = -(h - viewHeight) * 0.5f;
            matrix.postTranslate(0, dty);
            matrix.postTranslate(dtx, 0);
            image.setScaleType(ImageView.ScaleType.MATRIX);
            image.setImageBitmap(scaledBitmap);
            image.setImageMatrix(matrix);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scaledBitmap = null;
        originalBitmap = null;
    }

    @Override
    public int getContentId() {
        return -1;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_image, container, false);
        // A null uri leaves imagePath null, which makes scaleImageToView fall back to the
        // placeholder.
        imagePath = uri != null ? uri.getQueryParameter("path") : null;
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutChangeListener(this));
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    public boolean allowsSplash() {
        return false;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    public void populateMenu(Menu menu) {
    }

}
