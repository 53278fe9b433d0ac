/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel widget, which no registry
 * serves: a vertical picker that shows a few items of its adapter around the current one (drawn
 * over the wheel_bg drawable, the current item under wheel_val), turned by dragging and flinging;
 * it settles on an item, then tells its changing and scrolling listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;
import resources.WheelResourceIds;

/**
 * Unlike the library's WheelView, this stub has no cyclic mode, no clicking listeners, no
 * setCurrentItem(index, animated) or scroll(items, time), and draws no top and bottom shadows.
 */
public class WheelView extends View {

    /**
     * Fixed at five; the library also defaults to five but lets setVisibleItems change it.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /** Pixels the wheel is turned past currentItem while dragged (positive: towards later items). */
    private int scrollOffset;
    private boolean scrolling;
    private final Scroller scroller;
    private int lastScrollerY;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Drawable background;
    private final Drawable centerDrawable;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (!scroller.isFinished() && scroller.computeScrollOffset()) {
                scrollBy(scroller.getCurrY() - lastScrollerY);
                lastScrollerY = scroller.getCurrY();
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        background = ContextCompat.getDrawable(context, WheelResourceIds.wheel_bg);
        centerDrawable = ContextCompat.getDrawable(context, WheelResourceIds.wheel_val);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return isEnabled();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                scrollBy((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(settle);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item (clamped to the adapter's range) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped here, while the library's WheelView ignores them when
        // it is not cyclic.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollOffset = 0;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Redraws the items; clearCaches also drops the turn in progress. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            scrollOffset = 0;
        }
        int count = itemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        invalidate();
    }

    /** Stops a fling and settles at once. */
    public void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(settle);
        if (scrolling) {
            justify();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = defaultItemHeight();
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        // Asks for 100 dp of width rather than measuring the item views as the library does.
        int width = resolveSize((int) (100 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        int itemHeight = itemHeight();
        int centerTop = (height - itemHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        int count = itemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            // A new item view is made on each draw, with no convertView or parent, where the
            // library recycles item views between layouts.
            View item = viewAdapter.getItem(i, null, null);
            if (item == null) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight - scrollOffset);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Turns by the given pixels; whole items passed become the current item. */
    private void scrollBy(int pixels) {
        int itemHeight = itemHeight();
        int count = itemsCount();
        scrollOffset += pixels;
        int steps = scrollOffset / itemHeight;
        int target = currentItem + steps;
        if (target < 0 || target >= count) {
            target = Math.max(0, Math.min(count - 1, target));
            scroller.forceFinished(true);
            scrollOffset = 0;
        } else {
            scrollOffset -= steps * itemHeight;
        }
        int offset = scrollOffset;
        setCurrentItem(target);
        scrollOffset = target == 0 && offset < 0 || target == count - 1 && offset > 0 ? 0 : offset;
        invalidate();
    }

    /** Settles on the nearest item and ends the turn. */
    private void justify() {
        int itemHeight = itemHeight();
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            int offset = scrollOffset;
            scrollOffset = 0;
            setCurrentItem(currentItem + (offset > 0 ? 1 : -1));
        }
        scrollOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int itemHeight() {
        int height = getHeight() / VISIBLE_ITEMS;
        return height > 0 ? height : defaultItemHeight();
    }

    private int defaultItemHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }
}
