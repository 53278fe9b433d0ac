package de.teldatix.android.eyeguidecf.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Decodes the image files of the content (ads, banners, splash screens). A stripe is an image
 * shown across the full display width, such as a banner: its size follows the display width and
 * keeps the image's aspect ratio.
 */
public final class ImageDecoder {

    private ImageDecoder() {
    }

    public static Bitmap decodeFull(File file) {
        if (file == null)
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the display.
     */
    public static Bitmap decodeScaled(File file) {
        if (file == null)
            return null;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= dm.widthPixels
                && bounds.outHeight / (sampleSize * 2) >= dm.heightPixels) {
            sampleSize *= 2;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    public static Movie decodeGif(File file) {
        if (file == null)
            return null;
        return Movie.decodeFile(file.getAbsolutePath());
    }

    /**
     * The input scaled to the stripe size; an input that has it already is returned as it is.
     */
    public static Bitmap stripeBitmap(Bitmap input) {
        if (input == null)
            return null;

        Rect stripe = stripeBounds(new Rect(0, 0, input.getWidth(), input.getHeight()));
        if (stripe.width() == input.getWidth() && stripe.height() == input.getHeight())
            return input;
        return Bitmap.createScaledBitmap(input, stripe.width(), stripe.height(), true);
    }

    public static Rect stripeBounds(Rect bounds) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (bounds.width() <= 0)
            return new Rect(bounds);
        int height = Math.max(1, Math.round(bounds.height() * (float) width / bounds.width()));
        return new Rect(0, 0, width, height);
    }
}
