/*
 * Shows a still or animated image loaded from a file, choosing the decoder by file extension and
 * managing the life of the drawable it holds. setImageFile decodes JPG and PNG into a bitmap and
 * GIF into an AnimatedGifDrawable, then passes the result through setImageDrawable. That method
 * stops the previous drawable and may recycle it, registers this view as the GIF's frame callback,
 * and starts the GIF when the view is visible. When stripe scaling is on, the callback methods
 * return striped bitmaps and bounds from ImageDecoder; otherwise they return null.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.image.AnimatedGifDrawable;
import de.teldatix.android.eyeguidecf.image.ImageDecoder;

import java.io.File;

public final class AnimatedFileImageView extends ImageView implements AnimatedGifDrawable.Callback2 {

    /**
     * When true, the current bitmap or GIF is recycled on detach and also whenever a new drawable
     * replaces it; an owner that reuses the same drawables elsewhere must set this to false.
     */
    private boolean recycleOnDetach = true;
    /**
     * Selects full-size decoding plus striping instead of scaled decoding; off by default.
     */
    private boolean stripeScale = false;

    public AnimatedFileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        recycleOnDetach = true;
        stripeScale = false;
    }

    public AnimatedFileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimatedFileImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnimationSupported() {
        return true;
    }

    @Override
    public Bitmap stripeBitmap(int frameNr, Bitmap input) {
        if (this.stripeScale)
            return ImageDecoder.stripeBitmap(input);
        else
            return null;
    }

    public void recycleDrawable() {
        Drawable drawable = getDrawable();

        // Clearing through the superclass first keeps the view from drawing a recycled bitmap and
        // avoids re-entering the overridden setImageDrawable.
        super.setImageDrawable(null);

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            if (bitmap != null) bitmap.recycle();
        } else if (drawable instanceof AnimatedGifDrawable) {
            ((AnimatedGifDrawable) drawable).recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (recycleOnDetach) recycleDrawable();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only changes to this view's own visibility pause or resume the GIF; visibility changes
        // on an ancestor are ignored here.
        if (!changedView.equals(this)) return;
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                if (getDrawable() instanceof AnimatedGifDrawable)
                    ((AnimatedGifDrawable) getDrawable()).stop();

                break;
            case View.VISIBLE:
                if (getDrawable() instanceof AnimatedGifDrawable)
                    ((AnimatedGifDrawable) getDrawable()).start();

                break;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (getDrawable() instanceof AnimatedGifDrawable) {
            ((AnimatedGifDrawable) getDrawable()).stop();
        }

        // Runs after the stop above, so an old GIF is halted before it is recycled.
        if (recycleOnDetach) recycleDrawable();

        if (drawable instanceof AnimatedGifDrawable) {
            ((AnimatedGifDrawable) drawable).setFrameCallback(this);
        }

        super.setImageDrawable(drawable);

        if (getDrawable() instanceof AnimatedGifDrawable &&
                getVisibility() == View.VISIBLE) {
            ((AnimatedGifDrawable) getDrawable()).start();
        }
    }

    public void setImageFile(File file) {
        // Lower-casing lets extensions such as JPG match; any extension other than jpg, png or gif
        // leaves the current image unchanged.
        String ext = StorageManager.INSTANCE.getExtension(file).toLowerCase();

        if (ext.equals("jpg") ||
                ext.equals("png")) {
            Bitmap bmp;

            if (stripeScale)
                bmp = ImageDecoder.decodeFull(file);
            else
                bmp = ImageDecoder.decodeScaled(file);

            setImageDrawable(new BitmapDrawable(EyeGuideCFApp.getInstance().getResources(), bmp));
        } else if (ext.equals("gif")) {
            setImageDrawable(new AnimatedGifDrawable(ImageDecoder.decodeGif(file), this));
        }
    }

    public void setRecycleOnDetach(boolean recycle) {
        this.recycleOnDetach = recycle;
    }

    public void setStripeScale(boolean stripe) {
        this.stripeScale = stripe;
    }

    @Override
    public void onAnimationFrame(int frameNr) {
    }

    @Override
    public Rect stripeBounds(int width, int height) {
        if (this.stripeScale)
            return ImageDecoder.stripeBounds(new Rect(0, 0, width, height));
        else
            return null;
    }
}
