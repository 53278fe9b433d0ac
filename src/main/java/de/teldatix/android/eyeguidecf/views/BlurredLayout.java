/*
 * Draws a blurred copy of another view behind its own children. Once the layout has a positive
 * size, it owns an offscreen bitmap and canvas of that size. On each draw it renders the source
 * view into that canvas, blurs the bitmap in place with RenderScript's intrinsic blur, paints it
 * at the origin, and then draws its children on top. The source view is held weakly, and a
 * pre-draw listener sits on the source view's tree while this layout is attached. RenderScript
 * objects are used only on API 17 and above; they are destroyed on detach and rebuilt on attach.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class BlurredLayout extends FrameLayout {

    /**
     * Weak, so this layout does not keep the source view alive; each use checks that the view is
     * still present.
     */
    private WeakReference<View> sourceView;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private float blurRadius = 20f;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * -1 means no output allocation exists yet, which forces blurBitmap to build one on its next
     * call.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new BlurredLayoutPreDrawListener(this);

    public BlurredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The intrinsic blur needs API 17; below that, no background is drawn, only the children.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initRenderScript();
        }
    }

    private void initRenderScript() {
        renderScript = RenderScript.create(getContext().getApplicationContext());
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    public void updateBlur() {
        if (offscreenCanvas != null && sourceView != null && sourceView.get() != null) {
            sourceView.get().draw(offscreenCanvas);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                offscreenBitmap = blurBitmap(offscreenBitmap);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // When the source view contains this layout, drawing the source into the offscreen canvas
        // reaches this method again; returning here keeps the layout out of its own background and
        // stops the recursion.
        if (canvas == offscreenCanvas) {
            return;
        }

        //background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            updateBlur();
            canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
        }

        //content
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderScript == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initRenderScript();
        }
        if (sourceView != null && sourceView.get() != null) {
            // Registration happens only here, so setSourceView must be called before the layout is
            // attached for the listener to be added.
            sourceView.get().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sourceView != null && sourceView.get() != null) {
            sourceView.get().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
            bitmapWidth = -1;
            bitmapHeight = -1;
        }
        if (blurScript != null) {
            // The scripts are rebuilt in onAttachedToWindow after detaching.
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        if (w > 0 && h > 0) {

            // A new bitmap is made on each size change; the blur's output allocation is resized
            // later through sizeMatches.
            offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);

            //otherwise draw() would not be called
            setWillNotDraw(false);
        }
    }

    /**
     * The value goes straight to ScriptIntrinsicBlur, which accepts radii above 0 and up to 25.
     */
    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setSourceView(View sourceView) {
        this.sourceView = new WeakReference<>(sourceView);
    }

    //returns true if the bitmap matches the current configuration
    private boolean sizeMatches(Bitmap bmp) {
        return bmp.getHeight() == bitmapHeight && bmp.getWidth() == bitmapWidth;
    }

    private Bitmap blurBitmap(Bitmap inBmp) {
        // The input allocation is built fresh from the bitmap on every blur and destroyed at the
        // end, while the output allocation is reused as long as the size stays the same.
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, inBmp);
        if (!sizeMatches(inBmp)) {
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            bitmapWidth = inBmp.getWidth();
            bitmapHeight = inBmp.getHeight();
        }

        blurScript.setRadius(blurRadius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        // Copying the result back into the input bitmap makes the blur in place, so the returned
        // bitmap is the same object as the argument.
        outputAllocation.copyTo(inBmp);

        // Recycle
        inputAllocation.destroy();
        return inBmp;
    }

    public BlurredLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initRenderScript();
        }
    }

    public BlurredLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initRenderScript();
        }
    }
}
