/*
 * Draws one day of talks on a canvas and turns touches into talk actions. setDayAdapter takes the
 * columns, derives the shown hour range from the talks' times and restores the scroll offset.
 * onDraw paints hour lines, translucent talk blocks and coloured column headers, while a
 * GestureDetector handles scroll, tap and long press. blockOf gives a talk's rectangle both for
 * drawing and for the hit test in talkAt, so what is drawn and what is tapped agree. saveState
 * writes the offset that the caller hands back to setDayAdapter.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A day calendar: one column per group of talks under a coloured header, an hour scale on the
 * left, and each talk as a block from its start to its end time. The hours scroll vertically. A
 * tap opens a talk; a long press shows its title and time.
 */
public class CalendarView extends View {

    /**
     * The columns of one day.
     */
    public interface DayAdapter {
        int getGroupCount();

        List<Talk> getGroup(int index);

        String getGroupTitle(int index);

        int getGroupColor(int index);
    }

    public interface OnTalkEntryClickedListener {
        void onTalkEntryClicked(Talk talk);

        void showToast(String s);
    }

    /**
     * Bundle key shared by saveState and setDayAdapter.
     */
    private static final String STATE_SCROLL = "calendarScrollY";

    private final float density;
    /**
     * 60 dp per hour, that is one dp per minute; headerHeight and scaleWidth are likewise dp
     * values turned into pixels.
     */
    private final float hourHeight;
    private final float headerHeight;
    private final float scaleWidth;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    /**
     * One Calendar is reused by hourOf and minutesOf; each call sets the time before reading any
     * fields.
     */
    private final Calendar calendar = Calendar.getInstance();

    private DayAdapter adapter;
    private OnTalkEntryClickedListener listener;
    /**
     * Hours used when no talk gives a usable range.
     */
    private int firstHour = 8, lastHour = 18;
    private float scrollY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        hourHeight = 60 * density;
        headerHeight = 32 * density;
        scaleWidth = 44 * density;
        text.setTextSize(12 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the scroll, tap and long press
                // that follow it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the last event and is positive when the finger moves
                // up, so the content follows the finger; scrollTo clamps the result.
                scrollTo(scrollY + dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Talk talk = talkAt(e.getX(), e.getY());
                if (talk != null && listener != null) {
                    listener.onTalkEntryClicked(talk);
                }
                return talk != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Talk talk = talkAt(e.getX(), e.getY());
                if (talk != null && listener != null) {
                    listener.showToast(talk.getTitle() + "\n" + timeOf(talk));
                }
            }
        });
    }

    public void setOnTalkEntryClickedListener(OnTalkEntryClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the adapter's day, scrolled as saved in state, or to the first talk without a state.
     */
    public void setDayAdapter(DayAdapter adapter, Bundle state) {
        this.adapter = adapter;
        // 24 and 0 are sentinels that any talk with a start lowers and raises. Example: talks
        // 9:30–11:15 and 14:00–16:45 give first 9 and last ceil(1005 / 60) = 17, so hours 9 to 17
        // are shown.
        int first = 24, last = 0;
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (Talk talk : adapter.getGroup(g)) {
                if (talk.getStart() == null) continue;
                first = Math.min(first, hourOf(talk.getStart()));
                // A talk without an end counts as ending at its start.
                Date end = talk.getEnd() != null ? talk.getEnd() : talk.getStart();
                last = Math.max(last, (int) Math.ceil(minutesOf(end) / 60f));
            }
        }
        // With no talk that has a start, or with a collapsed range (a single talk at 0:00 without
        // an end gives 0 and 0), the previous hours are kept.
        if (first < last) {
            firstHour = first;
            lastHour = last;
        }
        // Without a state the view starts at offset 0, the top of the range at firstHour.
        scrollY = state != null ? state.getFloat(STATE_SCROLL, 0) : 0;
        scrollTo(scrollY);
        invalidate();
    }

    public void saveState(Bundle out) {
        out.putFloat(STATE_SCROLL, scrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void scrollTo(float y) {
        // The largest offset is the content height minus the view height, never below 0. Example
        // at density 2 with hours 9–17: 64 + 8 × 120 = 1024 px of content in an 800 px view allows
        // up to 224 px. Before layout, getHeight() is 0, so the limit is then the full content
        // height.
        float max = Math.max(0, headerHeight + (lastHour - firstHour) * hourHeight - getHeight());
        scrollY = Math.max(0, Math.min(y, max));
        invalidate();
    }

    private int hourOf(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private int minutesOf(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private float yOf(Date d) {
        // Example: firstHour 9, a talk at 9:30 and density 2 give 64 + 30 × 120 / 60 = 124 px,
        // minus the scroll offset.
        return headerHeight + (minutesOf(d) - firstHour * 60) * hourHeight / 60f - scrollY;
    }

    private float columnWidth() {
        // At least one column is assumed, so an adapter with no groups does not divide by zero.
        int groups = adapter != null ? Math.max(1, adapter.getGroupCount()) : 1;
        return (getWidth() - scaleWidth) / groups;
    }

    private RectF blockOf(int group, Talk talk) {
        float left = scaleWidth + group * columnWidth();
        float top = yOf(talk.getStart());
        Date end = talk.getEnd() != null ? talk.getEnd() : talk.getStart();
        // Blocks are at least 20 dp tall, so talks without an end, or very short ones, stay
        // visible and tappable. The one-dp inset on each side leaves a gap between columns.
        float bottom = Math.max(yOf(end), top + 20 * density);
        return new RectF(left + density, top, left + columnWidth() - density, bottom);
    }

    private Talk talkAt(float x, float y) {
        // Touches on the header strip hit no talk, even where a block is scrolled behind it. Where
        // blocks overlap, the first talk in group and list order wins.
        if (adapter == null || y < headerHeight) return null;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (Talk talk : adapter.getGroup(g)) {
                if (talk.getStart() != null && blockOf(g, talk).contains(x, y)) return talk;
            }
        }
        return null;
    }

    private static String timeOf(Talk talk) {
        // Short time style of the default locale.
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT);
        return talk.getEnd() != null ? f.format(talk.getStart()) + " - " + f.format(talk.getEnd())
                : f.format(talk.getStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        fill.setColor(Color.LTGRAY);
        text.setColor(Color.DKGRAY);
        // Lines run from firstHour to lastHour inclusive, and each label is drawn just below its
        // line.
        for (int h = firstHour; h <= lastHour; h++) {
            float y = headerHeight + (h - firstHour) * hourHeight - scrollY;
            canvas.drawLine(0, y, getWidth(), y, fill);
            canvas.drawText(String.format("%02d:00", h), 4 * density, y + text.getTextSize(), text);
        }
        if (adapter == null) return;
        float width = columnWidth();
        // In each column the talks are drawn first and the header last, so blocks scrolled above
        // the top are covered and the header stays in place.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            int color = adapter.getGroupColor(g);
            for (Talk talk : adapter.getGroup(g)) {
                if (talk.getStart() == null) continue;
                RectF block = blockOf(g, talk);
                fill.setColor(color);
                // Alpha is set after setColor, which replaces it with the colour's own alpha; 160
                // of 255 lets overlapping blocks show through.
                fill.setAlpha(160);
                canvas.drawRoundRect(block, 4 * density, 4 * density, fill);
                text.setColor(Color.WHITE);
                CharSequence title = TextUtils.ellipsize(talk.getTitle() == null ? "" : talk.getTitle(),
                        text, block.width() - 4 * density, TextUtils.TruncateAt.END);
                canvas.drawText(title, 0, title.length(), block.left + 2 * density,
                        block.top + text.getTextSize() + density, text);
            }
            float left = scaleWidth + g * width;
            fill.setColor(color);
            // Alpha goes back to full, because fill is shared with the translucent blocks.
            fill.setAlpha(255);
            canvas.drawRect(left, 0, left + width, headerHeight, fill);
            text.setColor(Color.WHITE);
            String groupTitle = adapter.getGroupTitle(g);
            CharSequence header = TextUtils.ellipsize(groupTitle == null ? "" : groupTitle, text,
                    width - 4 * density, TextUtils.TruncateAt.END);
            // A baseline at (headerHeight + textSize) / 2 roughly centres the text vertically in
            // the header.
            canvas.drawText(header, 0, header.length(), left + 2 * density,
                    (headerHeight + text.getTextSize()) / 2, text);
        }
    }
}
