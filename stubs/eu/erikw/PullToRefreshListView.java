// Stand-in for the pull-to-refresh list view library (eu.erikw, not served): a ListView whose header shows a
// text while the list is pulled down at its top and calls the listener when it is released far enough.
// Item click positions are passed on without the header, as the app expects.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the library's view, the header holds only text, with no arrow, spinner or last-updated
 * line, and there is no setRefreshing() to start a refresh from code.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DISTANCE_DP = 80f;

    private final TextView headerText;
    private String textPullToRefresh = "";
    private String textReleaseToRefresh = "";
    private String textRefreshing = "";
    private OnRefreshListener onRefreshListener;
    private float startY = -1f;
    private boolean releaseArmed;
    private boolean refreshing;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout header = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setTextPullToRefresh(String text) {
        textPullToRefresh = text;
    }

    public void setTextReleaseToRefresh(String text) {
        textReleaseToRefresh = text;
    }

    public void setTextRefreshing(String text) {
        textRefreshing = text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        releaseArmed = false;
        // The header is hidden at once, where the library animates it back out of sight.
        headerText.setVisibility(View.GONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = !refreshing && isAtTop() ? ev.getY() : -1f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && !refreshing && isAtTop()) {
                    startY = ev.getY();
                }
                if (startY >= 0 && !refreshing) {
                    float pulled = ev.getY() - startY;
                    if (pulled > 0) {
                        releaseArmed = pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                        headerText.setText(releaseArmed ? textReleaseToRefresh : textPullToRefresh);
                        headerText.setVisibility(View.VISIBLE);
                    } else {
                        releaseArmed = false;
                        headerText.setVisibility(View.GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (releaseArmed && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    headerText.setText(textRefreshing);
                    headerText.setVisibility(View.VISIBLE);
                    onRefreshListener.onRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                }
                releaseArmed = false;
                startY = -1f;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
