package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.GLES10;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Helpers of the map library: location merging, bitmap and unit conversion, texture limit and
 * logging.
 */
public final class LocationMerger {

    /** A newer fix older than this replaces the last one whatever its accuracy. */
    private static final long SIGNIFICANT_AGE_MS = 2 * 60 * 1000;
    /** Used when the GL limit cannot be read. */
    private static final int DEFAULT_TEXTURE_SIZE = 2048;

    private static int maxTextureSize;

    private LocationMerger() {
    }

    /**
     * Returns the better of a new fix and the last one: a much newer fix wins, a much older one
     * loses; otherwise the more accurate one wins, and an equally or less accurate new fix from the
     * same provider also wins when it is not far worse.
     */
    public static Location merge(Location location, Location lastLocation) {
        if (lastLocation == null) {
            return location;
        }
        if (location == null) {
            return lastLocation;
        }
        long age = location.getTime() - lastLocation.getTime();
        if (age > SIGNIFICANT_AGE_MS) {
            return location;
        }
        if (age < -SIGNIFICANT_AGE_MS) {
            return lastLocation;
        }
        float accuracyDelta = location.getAccuracy() - lastLocation.getAccuracy();
        if (accuracyDelta < 0) {
            return location;
        }
        boolean sameProvider = location.getProvider() == null ? lastLocation.getProvider() == null
                : location.getProvider().equals(lastLocation.getProvider());
        if (age > 0 && (accuracyDelta == 0 || sameProvider && accuracyDelta <= 200)) {
            return location;
        }
        return lastLocation;
    }

    /**
     * The largest texture side the GPU takes (GL_MAX_TEXTURE_SIZE), read once; 2048 when no GL
     * context can be made (also where EGL's native code is missing, as on a JVM host).
     */
    public static synchronized int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int size = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] attributes = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            egl.eglChooseConfig(display, attributes, configs, 1, count);
            if (count[0] > 0) {
                EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                        new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
                EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
                egl.eglMakeCurrent(display, surface, surface, context);
                int[] value = new int[1];
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, value, 0);
                size = value[0];
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                egl.eglDestroyContext(display, context);
            }
            egl.eglTerminate(display);
        } catch (RuntimeException | LinkageError e) {
            size = 0;
        }
        maxTextureSize = size > 0 ? size : DEFAULT_TEXTURE_SIZE;
        return maxTextureSize;
    }

    /**
     * Draws the drawable into a bitmap of its intrinsic size (1x1 if it has none). A
     * BitmapDrawable hands back its own bitmap. Null gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static String exceptionToString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Logs at INFO level; a null logger drops the line. */
    public static void log(MapLogger logger, String text) {
        if (logger != null) {
            logger.log(Level.INFO, text);
        }
    }
}
