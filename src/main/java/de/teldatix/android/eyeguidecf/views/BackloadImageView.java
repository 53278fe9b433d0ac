/*
 * Image view that reacts to real size changes by scheduling a background-load task on a Handler
 * created with the view, bound to the creating thread's looper, and lets callers start or cancel
 * that task. One Runnable is built per view and handed the view itself, so every post and removal
 * targets the same task. Elapsed time since the last start is logged only while the static debug
 * flag is on.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.AppLogger;

public class BackloadImageView extends ImageView {
    private static boolean debugEnabled = false;

    enum YAlignment {
        START_Y, CENTER_Y, END_Y
    }
    enum XAlignment {
        START_X, CENTER_X, END_X
    }
    enum ScaleMode {
        FIT_XY, CROP_AUTO, FIT_X, FIT_Y, FIT_COMPLETE
    }

    String source;
    String cachePath;
    boolean loaded;

    ScaleMode scaleMode = ScaleMode.FIT_X;
    XAlignment xAlignment = XAlignment.CENTER_X;
    YAlignment yAlignment = YAlignment.END_Y;

    int width;
    int height;

    long lastBackloadTime;
    private Handler handler;
    private final Runnable backloadTask = new BackgroundImageLoader(this);


    public BackloadImageView(Context context, String source) {
        super(context);
        this.source = source;
        setScaleType(android.widget.ImageView.ScaleType.CENTER);
        handler = new Handler();
        if (isDebugEnabled()) {
            AppLogger.logInfo("EyeImageView constructor");
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Ignores repeated callbacks with unchanged dimensions, zero sizes seen before layout and
        // any side above 10000 px; for example 0x800, or 1080x1920 reported twice in a row,
        // triggers nothing.
        if ((width != w || height != h) && w != 0 && h != 0 && h <= 10000 && w <= 10000) {
            this.loaded = false;
            this.height = h;
            this.width = w;
            // Removing before posting leaves at most one queued copy of the task per size change.
            handler.removeCallbacks(backloadTask);
            handler.post(backloadTask);
        }
    }

    public void cancelBackload() {
        if (isDebugEnabled()) {
            AppLogger.logInfo("cancel backloader " + (System.currentTimeMillis() - lastBackloadTime));
        }
        handler.removeCallbacks(backloadTask);
    }

    public void startBackload() {
        if (isDebugEnabled()) {
            AppLogger.logInfo("start backloader " + (System.currentTimeMillis() - lastBackloadTime));
        }
        lastBackloadTime = System.currentTimeMillis();
        handler.post(backloadTask);
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

}
