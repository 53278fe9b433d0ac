/*
 * Worker thread that takes TileRequests from a shared blocking queue. Each region is decoded with
 * the request's BitmapRegionDecoder at a power-of-two sample size, and every non-null bitmap goes
 * to the listener with the request key. The listener is used without a null check, so it must be
 * set before requests arrive. shutdown sets a flag and interrupts, which ends the loop at the
 * blocked take.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import app.util.LocationMerger;

import java.util.concurrent.BlockingQueue;

/**
 * This Thread is responsible for actually decoding bitmaps from a queue.
 */
class TileDecoderThread extends Thread {

    public interface TileListener {

        public void onTileDecoded(String key, Bitmap b);
    }
    private final int maxSize;
    private final BlockingQueue<TileRequest> queue;
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private TileListener listener;
    private boolean stopped = false;

    public TileDecoderThread(BlockingQueue<TileRequest> queue) {
        this.queue = queue;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inPreferQualityOverSpeed = false;
        maxSize = LocationMerger.getMaxTextureSize();
    }

    public void setListener(TileListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        for (;;) {
            TileRequest req = null;
            try {
                req = queue.take();
            } catch (InterruptedException ex) {
                // An interrupt without shutdown leaves req null, and the loop simply waits again.
                if (stopped == true)
                    return;
            }

            if (req == null)
                continue;

            final String key = req.getKey();
            // The request carries an exponent, so exponent 2 gives inSampleSize 4.
            decodeOptions.inSampleSize = (1 << (req.getSampleSize()));
            BitmapRegionDecoder region = req.getDecoder();

            // This checks the whole image, not the region, and replaces the requested sample size.
            // Example: maxSize 2048 and a 5000 px side give divideBy = ceil(2.44) = 3, which
            // rounds up to the power of two 4.
            if (region.getHeight() > maxSize || region.getWidth() > maxSize) {
                int max = Math.max(region.getHeight(), region.getWidth());
                int divideBy = (int) Math.ceil((double) max / (double) maxSize);
                int shrink = (int) Math.pow(2, Math.ceil(Math.log(divideBy) / Math.log(2)));
                decodeOptions.inSampleSize = shrink;
            }
            try {
                Bitmap bm = region.decodeRegion(req.getRegion(), decodeOptions);
                if (bm != null) {
                    listener.onTileDecoded(key, bm);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                queue.clear();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                queue.clear();
            }
        }
    }

    public void shutdown() {
        stopped = true;
        interrupt();
    }
}
