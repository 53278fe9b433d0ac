package de.teldatix.android.eyeguidecf.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import de.teldatix.android.eyeguidecf.util.DisplayUtils;

import java.io.File;

/**
 * Memory cache of decoded bitmaps, bounded by their size in bytes. Files are keyed by their
 * absolute path.
 */
public final class ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache(Context context, int maxBytes) {
        cache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }

    /** @return the cached bitmap of the file, null if it is not cached (nothing is decoded) */
    public Bitmap loadBitmap(File file) {
        return file != null ? cache.get(file.getAbsolutePath()) : null;
    }

    /** @return the bitmap of the file, decoded and cached on first use; null if it can't be read */
    public Bitmap getBitmap(File file) {
        if (file == null) {
            return null;
        }
        String key = file.getAbsolutePath();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(key);
            put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * @param name an absolute path, or the name of an icon of the pictures' icons or segments
     *             folder for the screen density
     */
    public Bitmap getBitmap(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.startsWith("/")) {
            return getBitmap(new File(name));
        }
        for (String path : new String[] { DisplayUtils.getIconPath(name), DisplayUtils.getSegmentPath(name) }) {
            if (path != null && new File(path).isFile()) {
                return getBitmap(new File(path));
            }
        }
        return null;
    }

    /** Decodes the file in the background, caches it and then runs onLoaded on the UI thread. */
    public void loadAsync(File file, Runnable onLoaded) {
        new LoadTask(this, file, onLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageCache cache;
        private final File file;
        private final Runnable onLoaded;

        LoadTask(ImageCache cache, File file, Runnable onLoaded) {
            this.cache = cache;
            this.file = file;
            this.onLoaded = onLoaded;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return cache.getBitmap(file);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    }
}
