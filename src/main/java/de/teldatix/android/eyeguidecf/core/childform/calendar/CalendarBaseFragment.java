/*
 * Shows talks grouped by day in a CalendarView, with subclasses supplying the layout, the
 * DayAdapter and the state bundle. During preload a subclass builds its adapter through
 * createDayAdapter. createContentView inflates the subclass layout, routes the calendar view's
 * talk clicks to this fragment and then calls setupViews for subclass work. onViewReady passes the
 * adapter and the subclass state bundle to the view. Subclasses also share the fallback colour
 * palette and the single-toast helper.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.guide2015.view.CalendarView;

public abstract class CalendarBaseFragment extends BaseFragment2 implements CalendarView.OnTalkEntryClickedListener {

    /**
     * Fallback group colours, chosen by group index modulo the array length; with seven entries,
     * group 9 gets entry 2.
     */
    protected final static int[] dayColors = new int[] {
            Color.RED, Color.BLUE, Color.argb(255, 0, 255, 255),
            Color.argb(255, 255, 0, 255), Color.argb(255, 153, 102, 51),
            Color.GRAY, Color.argb(255, 128, 0, 128) };

    /**
     * Assigned in createContentView and null before it, so getCalendarView can only be used after
     * the view has been created.
     */
    private CalendarView calendarView;
    private CalendarView.DayAdapter dayAdapter;

    private Toast toast = null;

    protected abstract Bundle takeCalendarState();

    @Override
    protected void onViewReady() {
        // A subclass may return null from createDayAdapter and install adapters itself; in that
        // case nothing is set here.
        if (dayAdapter != null) {
            calendarView.setDayAdapter(dayAdapter, takeCalendarState());
        }
    }

    protected abstract CalendarView.DayAdapter createDayAdapter();

    @Override
    protected void doPreload() {
        dayAdapter = createDayAdapter();
    }

    protected CalendarView getCalendarView() {
        return calendarView;
    }

    @Override
    public void showToast(String s) {
        // Cancelling the previous toast stops quick messages from queuing up behind each other.
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(getContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must contain static_ui_element_calendar_view, or the
        // lookup and cast below fail.
        final View view = inflater.inflate(getLayoutId(), container, false);

        calendarView = (CalendarView) view.findViewById(R.id.static_ui_element_calendar_view);
        calendarView.setOnTalkEntryClickedListener(this);

        setupViews(view, savedInstanceState);
        return view;
    }

    protected abstract void setupViews(View view, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Override
    public boolean allowsSplash() {
        return false;
    }

    @Override
    public int getContentId() {
        return 0;
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    public void populateMenu(Menu menu) {
    }
}
