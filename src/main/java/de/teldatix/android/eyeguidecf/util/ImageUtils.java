package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures stored as text (a child's photo): read from a content uri, scaled, and kept as a
 * Base64 encoded JPEG.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap readUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("cannot open " + uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("no image: " + uri);
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Scales down to fit into width x height, keeping the aspect ratio; a smaller bitmap stays as
     * it is.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        float factor = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (factor >= 1f)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    public static String encodeToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for an empty or unreadable text.
     */
    public static Bitmap decodeFromString(String encoded) {
        if (TextUtils.isEmpty(encoded))
            return null;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
