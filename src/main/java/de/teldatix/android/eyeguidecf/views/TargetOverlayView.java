/*
 * Full-screen guide overlay that paints a background colour, punches a transparent circle at the
 * current target's position and shows a transparent WebView with that target's local page. Targets
 * are appended through addTarget and walked by index. A short tap, or a call to advance, moves to
 * the next target, draws the hole there, loads its page and passes its payload to the touch
 * listener. After the last target, the close listener is called. topOffset shifts target positions
 * by the gap between display height and this view's height.
 */
package de.teldatix.android.eyeguidecf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.util.WebViewSetup;

import app.util.LocationMerger;

import java.util.ArrayList;
import java.util.List;

public class TargetOverlayView extends LinearLayout {

    public interface CloseListener {

        void onClose();
    }

    public interface TouchListener {

        void onTouch(Object payload);
    }

    public interface PageFinishedListener {

        void onPageFinished();
    }

    /**
     * Equality and hash use only position and url, not payload, so two targets that differ only in
     * payload compare equal.
     */
    public class Target {

        private Point position = new Point(0, 0);
        private Object payload;
        private String url;

        Target(String url, Object payload) {
            this.url = url;
            this.payload = payload;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || Target.class != o.getClass())
                return false;

            Target target = (Target) o;

            if (!this.position.equals(target.position))
                return false;
            return this.url.equals(target.url);

        }

        @Override
        public int hashCode() {
            int result = position.hashCode();
            int prime = 31;
            result = prime * result + url.hashCode();
            return result;
        }

        public void setPosition(Point position) {
            this.position = position;
        }

        public Object getPayload() {
            return payload;
        }
    }

    private Paint paint;
    private int circleRadius;
    private WebView webView;
    /**
     * Index into targets of the target being shown; it only ever grows.
     */
    private int currentIndex;
    private CloseListener closeListener;
    private TouchListener touchListener;
    PageFinishedListener pageFinishedListener;
    private List<Target> targets = new ArrayList<Target>();
    private long touchDownTime;
    private boolean closed;
    private String currentUrl;
    private int lastMeasuredHeight;
    /**
     * -1 means not yet known; dispatchDraw and onMeasure compute it again until both heights are
     * non-zero.
     */
    private int topOffset = -1;

    public TargetOverlayView(Context context) {
        super(context);
        setup();
    }

    /**
     * For example, a 1920 px display and a 1776 px measured view give 144, which moves every
     * circle up by 144 px. Returns -1 while either height is still 0.
     */
    private int computeTopOffset() {
        DisplayMetrics displayMetrics = EyeGuideCFApp.getInstance().getDisplayMetrics();
        if (displayMetrics.heightPixels != 0 && getMeasuredHeight() != 0) {
            return displayMetrics.heightPixels - getMeasuredHeight();
        }
        return -1;
    }

    private void setup() {
        targets.clear();
        circleRadius = LocationMerger.dpToPx(36, getResources().getDisplayMetrics());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // transparent paint that cuts a hole into the overlay around the current target
        paint = new Paint();
        paint.setARGB(0, 255, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // A software layer gives the view its own bitmap, so the pixels cleared by the SRC_OUT
        // paint become see-through instead of filled.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(AppSettings.getTabBarHighlightingBackgroundColor());

        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = new WebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Fully transparent, so the overlay colour and the hole show through the web content.
        webView.setBackgroundColor(0x00000000);
        WebViewSetup.configure(webView);
        webView.setWebViewClient(new PageFinishedClient(this));
        addView(webView);
    }

    /**
     * Loads the current target's file URL only when it differs from the last one loaded, so
     * consecutive targets sharing a page do not reload it. An index past the end does nothing.
     */
    private void updateWebView() {
        if (currentIndex < targets.size()) {
            AppLogger.logInfo("updateWebView");
            String url = UriFactory.fileUri(targets.get(currentIndex).url).toString();
            if (TextUtils.isEmpty(currentUrl) || !currentUrl.equals(url)) {
                AppLogger.logInfo("load url " + url);
                webView.loadUrl(url);
                currentUrl = url;
            }
        }

    }

    /**
     * From the last target, or with an empty list, this closes instead of advancing. If no close
     * listener is set, nothing happens and closed stays false. The first target's payload is never
     * sent from here.
     */
    public void advance() {

        if (currentIndex < targets.size() - 1) {
            currentIndex++;
            invalidate();
            updateWebView();
            if (touchListener != null) {
                touchListener.onTouch(targets.get(currentIndex).payload);
            }
        } else if (closeListener != null) {
            closed = true;
            closeListener.onClose();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (targets.size() > currentIndex) {

            // Retries when the offset was not yet computable at measure time.
            if (topOffset == -1) {
                topOffset = computeTopOffset();
            }

            Point position = targets.get(currentIndex).position;
            // Drawn after the children, so the hole also cuts through the WebView.
            canvas.drawCircle(position.x, position.y - topOffset, circleRadius, paint);

        }
    }

    /**
     * Returns the live list, so callers can set target positions in place.
     */
    public List<Target> getTargetList() {
        return targets;
    }

    /**
     * Down at 1000 ms and up at 1200 ms, with a 500 ms long-press timeout, advances. The super
     * result is still returned, so children keep getting the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        long time = SystemClock.uptimeMillis();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = time;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            long duration = time - touchDownTime;
            if (duration < ViewConfiguration.getLongPressTimeout()) {
                advance();
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Recomputes the offset only when the measured height changes.
        if (lastMeasuredHeight != getMeasuredHeight()) {
            topOffset = computeTopOffset();
            lastMeasuredHeight = getMeasuredHeight();
        }
    }

    public void setMarginTop(int margin) {
        ((LayoutParams) webView.getLayoutParams()).setMargins(0, margin, 0, 0);
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setOnWebPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    /**
     * The first target added loads its page at once; later additions leave the shown page
     * unchanged.
     */
    private void addTarget(Target target) {
        targets.add(target);
        updateWebView();
    }

    public boolean isClosed() {
        return closed;
    }

    public void addTarget(String url, Object payload) {
        addTarget(new Target(url, payload));
    }

}
