/*
 * Plays a Movie as a Drawable by redrawing it on a fixed timer. start posts a self-repeating
 * runnable on the main looper that counts frames, tells the callback and invalidates. Each draw
 * works out the position within one pass from the elapsed time, renders it into a reusable bitmap,
 * lets the callback swap in another bitmap, and scales the result into the bounds. stop keeps the
 * position so that a later start resumes there, and recycle frees the bitmap and ends playback for
 * good.
 */
package de.teldatix.android.eyeguidecf.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays a decoded gif. Each frame is drawn into a bitmap which the frame callback may replace
 * (stripeBitmap) before it is drawn into the bounds; the callback may also give the size
 * (stripeBounds). The animation runs between start() and stop().
 */
public class AnimatedGifDrawable extends Drawable {

    public interface Callback2 {
        boolean isAnimationSupported();

        /**
         * The drawable recycles a returned bitmap other than the input right after drawing it, so
         * the callback must return a new one on each call; returning null or the input itself
         * shows the frame unchanged.
         */
        Bitmap stripeBitmap(int frameNr, Bitmap input);

        void onAnimationFrame(int frameNr);

        Rect stripeBounds(int width, int height);
    }

    /**
     * 40 ms between redraws is about 25 frames per second, whatever the gif's own frame timing.
     */
    private static final long FRAME_DELAY_MS = 40;

    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            frameNr++;
            if (callback != null)
                callback.onAnimationFrame(frameNr);
            invalidateSelf();
            handler.postDelayed(this, FRAME_DELAY_MS);
        }
    };

    private Callback2 callback;
    private Bitmap frame;
    private Canvas frameCanvas;
    private boolean running;
    private boolean recycled;
    private long startTime;
    private int movieTime;
    /**
     * frameNr counts timer ticks since construction and is never reset, so it is not the frame
     * index within the gif.
     */
    private int frameNr;

    public AnimatedGifDrawable(Movie movie) {
        this(movie, null);
    }

    public AnimatedGifDrawable(Movie movie, Callback2 callback) {
        this.movie = movie;
        this.callback = callback;
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
        }
    }

    public void setFrameCallback(Callback2 callback) {
        this.callback = callback;
        invalidateSelf();
    }

    /**
     * The length of one pass in milliseconds; 0 for a still image or an unreadable file.
     */
    public long getDuration() {
        return movie != null ? movie.duration() : 0;
    }

    public void start() {
        if (running || recycled || getDuration() <= 0)
            return;
        if (callback != null && !callback.isAnimationSupported())
            return;
        running = true;
        // Backdating the start by the stored position resumes the pass: stopped at 300 ms and
        // started again at uptime 10000, startTime becomes 9700, and a draw at 10040 shows 340 ms.
        startTime = SystemClock.uptimeMillis() - movieTime;
        handler.postDelayed(nextFrame, FRAME_DELAY_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    public void recycle() {
        stop();
        recycled = true;
        if (frame != null) {
            frame.recycle();
            frame = null;
            frameCanvas = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled || frame == null)
            return;

        long duration = getDuration();
        // The modulo loops the pass: with a 1000 ms duration, 2350 ms elapsed gives 350. While
        // stopped, the stored position stays, so the image is frozen.
        if (running && duration > 0)
            movieTime = (int) ((SystemClock.uptimeMillis() - startTime) % duration);

        // Clearing first keeps the transparent areas of the new frame from showing the previous
        // one.
        frame.eraseColor(Color.TRANSPARENT);
        movie.setTime(movieTime);
        movie.draw(frameCanvas, 0, 0);

        Bitmap shown = frame;
        if (callback != null) {
            Bitmap striped = callback.stripeBitmap(frameNr, frame);
            if (striped != null)
                shown = striped;
        }
        canvas.drawBitmap(shown, null, getBounds(), paint);
        if (shown != frame)
            shown.recycle();
    }

    private Rect stripe() {
        if (callback == null || movie == null)
            return null;
        return callback.stripeBounds(movie.width(), movie.height());
    }

    @Override
    public int getIntrinsicWidth() {
        Rect stripe = stripe();
        if (stripe != null)
            return stripe.width();
        // -1 tells the framework that there is no intrinsic size.
        return movie != null ? movie.width() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Rect stripe = stripe();
        if (stripe != null)
            return stripe.height();
        return movie != null ? movie.height() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
