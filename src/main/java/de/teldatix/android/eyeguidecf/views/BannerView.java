/*
 * Rotates a set of banner images from files inside a two-child view switcher, cross-fading from
 * one to the next on a timer. setImages decodes every file up front into the drawables array,
 * shows the start image, and begins rotating if the view is visible. The rotator, posted on a
 * Handler, advances the index, places the next drawable in the hidden child and calls showNext.
 * When the fade-in ends, it starts any GIF and posts itself again, so the timer chain continues
 * only while rotating is true. recycleDrawables frees all decoded images before a new set is
 * loaded.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.image.AnimatedGifDrawable;
import de.teldatix.android.eyeguidecf.image.ImageDecoder;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class BannerView extends ViewSwitcher {

    Animation fadeIn;
    Animation fadeOut;
    /**
     * One decoded drawable per image file, owned by this view; the child views only borrow them,
     * so they are recycled here rather than by the children.
     */
    Drawable[] drawables;
    private int imageCount;
    private Handler handler;
    private long rotationIntervalMs;
    private BannerRotator rotator;
    private boolean rotating;
    private int currentIndex;
    private int lastVisibility;
    private boolean animationDisabled;

    public BannerView(Context context) {
        super(context);

        initialize();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (changedView.equals(this)) {
            // Skips repeated notifications of the same visibility, so the timer is not rescheduled
            // needlessly.
            if (lastVisibility == visibility) return;
            setRotating(visibility == View.VISIBLE);
            lastVisibility = visibility;
        }
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

    private void initialize() {
        lastVisibility = getVisibility();
        handler = new Handler();
        imageCount = 0;
        currentIndex = 0;
        drawables = null;

        rotator = new BannerRotator();

        // The config value is in seconds and defaults to ten days (864000 s); a value of 5 gives
        // Math.round(5 * 1000) = 5000 ms between images.
        double rotationTimeSec = EyeGuideCFApp.getInstance().getMainConfig().getLong("bannerRotationTime", TimeUnit.DAYS.toSeconds(10));
        double msInSec = TimeUnit.SECONDS.toMillis(1);

        rotationIntervalMs = Math.round(rotationTimeSec * msInSec);

        fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

        fadeIn.setAnimationListener(rotator);

        fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        fadeOut.setAnimationListener(rotator);

        setInAnimation(fadeIn);

        setOutAnimation(fadeOut);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // add animated views
        for (int i = 0; i <= 1; i++) {
            AnimatedFileImageView v = new AnimatedFileImageView(getContext());

            // Recycling is off because the children swap drawables on every rotation, and the same
            // drawables must stay usable when their index comes round again.
            v.setRecycleOnDetach(false);
            v.setStripeScale(true);

            addView(v, lp);
        }
    }

    private void recycleDrawables() {
        // Stopping rotation first keeps the rotator from placing a drawable that is about to be
        // recycled.
        setRotating(false);

        if (drawables != null) {
            // Drawables are taken off both children before recycling, so neither child draws a
            // recycled bitmap.
            for (int i = 0; i < getChildCount(); i++) {
                detachDrawable(getChildAt(i));
            }

            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        if (bitmap != null) bitmap.recycle();
                    } else if (drawable instanceof AnimatedGifDrawable) {
                        ((AnimatedGifDrawable) drawable).recycle();
                    }
                }
            }
        }
    }

    public void skipToNext() {
        // Cancels the pending timer and advances at once; the next timer is posted when the
        // fade-in ends. This has no effect while not rotating.
        handler.removeCallbacks(rotator);

        rotator.run();
    }

    public boolean setImages(File[] images, int startIndex) {
        recycleDrawables();
        // Stays at 0 until every file has decoded, so a failed load never enables rotation.
        imageCount = 0;

        drawables = new Drawable[images.length];

        for (int i = 0; i < images.length; i++) {
            // Returns false on a null file, and below on any extension other than jpg, png or gif.
            if (images[i] == null) {
                AppLogger.logSourced(BannerView.class, "file is null");
                return false;
            }
            String ext = StorageManager.INSTANCE.getExtension(images[i]).toLowerCase();

            if (ext.equals("jpg") ||
                    ext.equals("png")) {
                Bitmap bmp = ImageDecoder.decodeFull(images[i]);

                drawables[i] = new BitmapDrawable(EyeGuideCFApp.getInstance().getResources(), bmp);
            } else if (ext.equals("gif")) {
                drawables[i] = new AnimatedGifDrawable(ImageDecoder.decodeGif(images[i]));
            } else {
                AppLogger.logSourced(BannerView.class, "Invalid file extension.");

                return false;
            }
        }

        imageCount = images.length;
        // startIndex must lie within the array, and the array must not be empty, because it
        // indexes drawables directly.
        currentIndex = startIndex;

        ((ImageView) getCurrentView()).setImageDrawable(drawables[startIndex]);

        if (getVisibility() == VISIBLE) setRotating(true);

        return true;
    }

    public boolean isAnimationDisabled() {
        return animationDisabled;
    }

    private Drawable detachDrawable(View v) {
        Drawable drawable = null;

        if (v instanceof ImageView) {
            ImageView imgView = (ImageView) v;

            drawable = imgView.getDrawable();

            imgView.setImageDrawable(null);
        }

        return drawable;
    }

    private void setRotating(boolean rotating) {
        // A disabled animation forces the stop path, so disabling also cancels a running timer on
        // the next call.
        if (animationDisabled) {
            rotating = false;
        }
        // Acts only on a real change and with at least two images; with one image the banner stays
        // static and rotating stays false.
        if (this.rotating != rotating && imageCount > 1) {
            if (rotating)
                handler.postDelayed(rotator, rotationIntervalMs);
            else
                handler.removeCallbacks(rotator);

            this.rotating = rotating;
        }
    }

    private final class BannerRotator implements Runnable, Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the incoming view's fade-in matters; the outgoing child's fade-out also reports
            // here and is ignored.
            if (animation.equals(fadeIn)) {
                if (((ImageView) getCurrentView()).getDrawable() instanceof AnimatedGifDrawable) {
                    ((AnimatedGifDrawable) ((ImageView) getCurrentView()).getDrawable()).start();
                }

                if (rotating) {
                    // Posting again here rather than in run times the next switch from the end of
                    // the fade, not its start.
                    handler.postDelayed(this, rotationIntervalMs);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void run() {
            if (!rotating) return;
            // The outgoing GIF is paused before it fades out.
            if (((ImageView) getCurrentView()).getDrawable() instanceof AnimatedGifDrawable) {
                ((AnimatedGifDrawable) ((ImageView) getCurrentView()).getDrawable()).stop();
            }

            // Wraps to 0 after the last image; with 3 images the order is 0, 1, 2, 0. The chosen
            // drawable goes into the hidden child before showNext fades it in.
            currentIndex = currentIndex + 1 < imageCount ? currentIndex + 1 : 0;

            ((ImageView) getNextView()).setImageDrawable(drawables[currentIndex]);

            showNext();
        }
    }
}
