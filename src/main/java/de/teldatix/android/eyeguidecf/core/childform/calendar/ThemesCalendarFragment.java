/*
 * Shows the talks of one theme in a calendar, one day at a time, with the day chosen from a row of
 * radio buttons. During preload, loadTimelineGroups loads each timeline of the theme, splits
 * multi-day talks into one piece per day and sorts the pieces by day. It files one DayGroup per
 * timeline and day under a yyyyMMdd key and records each distinct day once in dates. onViewReady
 * builds a button for each date and checks one, and onCheckedChanged then installs a
 * ThemeDayAdapter for that day. The selected index and the calendar state are kept across
 * recreation in the instance bundle.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationItem;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.CalendarView;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class ThemesCalendarFragment extends CalendarBaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Restored calendar state; the first onCheckedChanged applies it and then clears it.
     */
    private Bundle savedState;
    private RadioGroup timelineGroup;
    /**
     * Index of the checked day button; null or -1 means there is no saved choice, so onViewReady
     * picks today or the first day.
     */
    private Integer selectedDay;

    /**
     * Builds the day keys for both addDay and onCheckedChanged; both must use it so that lookups
     * match.
     */
    private final static SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);

    /**
     * One start date per distinct day across all timelines, sorted ascending after loading; button
     * index n refers to dates.get(n).
     */
    private ArrayList<Date> dates;

    /**
     * Talks of one timeline on one day; the timeline's name becomes the group title.
     */
    private final class DayGroup {
        final ContentNode timeline;
        final ArrayList<Talk> items;

        public DayGroup(ContentNode timeline, ArrayList<Talk> items) {
            this.timeline = timeline;
            this.items = items;
        }
    }

    private final class ThemeDayAdapter implements CalendarView.DayAdapter {

        final ArrayList<DayGroup> days;

        public ThemeDayAdapter(ArrayList<DayGroup> days) {
            this.days = days;
        }

        @Override
        public int getGroupCount() {
            return days.size();
        }

        @Override
        public List<Talk> getGroup(int index) {
            return days.get(index).items;
        }

        @Override
        public String getGroupTitle(int index) {
            return days.get(index).timeline.getName();
        }

        @Override
        public int getGroupColor(int index) {
            if (EyeGuideCFApp.getInstance().isColorTalksAvailable()){
                int color = Talk.colorOf(getGroup(index), true);
                if (color != -1)
                    return color;
            }
            return dayColors[index % dayColors.length];
        }
    }

    /**
     * Maps a day key to the groups of every timeline that has talks on that day.
     */
    private HashMap<String, ArrayList<DayGroup>> dayGroups;

    private String themeId;

    private void loadTimelineGroups() {
        final Calendar firstCalendar = Calendar.getInstance();
        final Calendar secondCalendar = Calendar.getInstance();

        dayGroups = new HashMap<>();
        dates = new ArrayList<>();

        // Relies on themeId, which setupViews reads from the fragment uri.
        ContentLoader groupsLoader = new ContentLoader(themeId, Talk.class);
        List<Item> timelines = groupsLoader.load(ContentKind.LIST);
        for (Item timeline : timelines) {
            ExaminationItem ti = new ExaminationItem(timeline.getKey());
            ArrayList<Talk> talks = (ArrayList<Talk>) ti.load(ContentKind.LIST);
            talks = splitByDay(talks, firstCalendar, secondCalendar);
            if (!talks.isEmpty()) {
                // The sort compares days only, and because it is stable, talks keep their loaded
                // order within a day.
                Collections.sort(talks, new ItemDateComparator(this, firstCalendar, secondCalendar));
                DayGroup dg = addDay((ContentNode) timeline, talks.get(0), dates);
                // Because the list is sorted, each talk either joins the current group or opens a
                // new one, so a timeline gets at most one group per day.
                for (int di = 1; di < talks.size(); di++) {
                    Talk last = dg.items.get(dg.items.size() - 1);
                    Talk current = talks.get(di);
                    firstCalendar.setTime(last.getStart());
                    secondCalendar.setTime(current.getStart());
                    if (firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                            && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR)) {
                        dg.items.add(current);
                    } else
                        dg = addDay((ContentNode) timeline, current, dates);
                }
            }
        }

        sortDates(dates);
    }

    // Splits talks that span several days into one entry per day.
    private ArrayList<Talk> splitByDay(ArrayList<Talk> talks, Calendar firstCalendar, Calendar secondCalendar) {
        ArrayList<Talk> result = new ArrayList<>();
        for (Talk t : talks) {
            boolean resetTime = false;
            firstCalendar.setTime(t.getStart());
            secondCalendar.setTime(t.getEnd());
            if (firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                    && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR)) {
                result.add(t);
                continue;
            }
            // resetTime is true when the end's time of day is not after the start's, as with 20:00
            // to 08:00 the next day; later pieces then begin at midnight instead of at the start's
            // clock time.
            if (firstCalendar.get(Calendar.HOUR_OF_DAY) > secondCalendar.get(Calendar.HOUR_OF_DAY)
                    || (firstCalendar.get(Calendar.HOUR_OF_DAY) == secondCalendar.get(Calendar.HOUR_OF_DAY)
                        && firstCalendar.get(Calendar.MINUTE) > secondCalendar.get(Calendar.MINUTE))
                    || (firstCalendar.get(Calendar.HOUR_OF_DAY) == secondCalendar.get(Calendar.HOUR_OF_DAY)
                        && firstCalendar.get(Calendar.MINUTE) == secondCalendar.get(Calendar.MINUTE)
                        && firstCalendar.get(Calendar.SECOND) >= secondCalendar.get(Calendar.SECOND))) {
                resetTime = true;
            }

            // last second of the start day
            Calendar e = Calendar.getInstance();
            // e starts one second before the midnight after the start, which is 23:59:59 on the
            // start day, and moves forward one day per piece.
            e.setTime(t.getStart());
            e.add(Calendar.DAY_OF_YEAR, 1);
            e.set(Calendar.HOUR_OF_DAY, 0);
            e.set(Calendar.MINUTE, 0);
            e.set(Calendar.SECOND, 0);
            e.add(Calendar.SECOND, -1);
            // For a talk from 10:00 Monday to 16:00 Wednesday this gives Mon 10:00-23:59:59, Tue
            // 10:00-23:59:59 and Wed 10:00-16:00; the last piece keeps the original end.
            do {
                Talk cutted = new Talk(t);
                cutted.setStart(firstCalendar.getTime());
                boolean end = firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                        && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
                if (!end) {
                    cutted.setEnd(e.getTime());
                }
                // A piece whose start already equals the end is dropped, and the split stops
                // there.
                if (firstCalendar.equals(secondCalendar))
                    break;
                result.add(cutted);
                firstCalendar.add(Calendar.DAY_OF_YEAR, 1);
                if (resetTime) {
                    firstCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    firstCalendar.set(Calendar.MINUTE, 0);
                    firstCalendar.set(Calendar.SECOND, 0);
                }
                e.add(Calendar.DAY_OF_YEAR, 1);
                if (end)
                    break;
            } while (true);
        }
        return result;
    }

    @Override
    protected void onViewReady() {
        // Clears the buttons from any earlier call before rebuilding them from dates.
        timelineGroup.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A short day and month label using the app's date separator, with a trailing dot added
        // only for "."; day 3 of month 5 becomes "3.5.".
        SimpleDateFormat sdf = new SimpleDateFormat("d" + DateUtils.getDateSeparator() + "M"
                + (!".".equals(DateUtils.getDateSeparator()) ? ""
                : "."));
        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE");

        Date today = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(today);

        int preselectDay = 0;
        for (int ni = 0; ni < dates.size(); ni++) {
            Date d = dates.get(ni);
            Calendar current = Calendar.getInstance();
            current.setTime(d);
            // The button for today's date, if there is one, becomes the default; otherwise the
            // first day is used.
            if (current.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                    && current.get(Calendar.MONTH) == todayCalendar
                    .get(Calendar.MONTH)
                    && current.get(Calendar.DAY_OF_MONTH) == todayCalendar
                    .get(Calendar.DAY_OF_MONTH))
                preselectDay = ni;

            RadioButton button = (RadioButton) inflater.inflate(
                    R.layout.view_timeline_button, null);
            button.setText(dayOfWeek.format(d) + " " + sdf.format(d));
            // The tag holds the index into dates, which onCheckedChanged reads back.
            button.setTag(ni);
            button.setChecked(false);
            // Zero width with weight 1 shares the row equally among all the day buttons.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = 10;
            params.weight = 1.0f;
            timelineGroup.addView(button, params);
        }
        // Checking a button fires onCheckedChanged, which installs that day's adapter; a saved
        // index past the last button finds no child, and nothing is checked.
        if (selectedDay == null || selectedDay == -1) {
            RadioButton preselected = (RadioButton) timelineGroup.getChildAt(preselectDay);
            if (preselected != null)
                preselected.setChecked(true);
        } else {
            CompoundButton b = (CompoundButton) timelineGroup.getChildAt(selectedDay);
            if (b != null)
                b.setChecked(true);
        }
    }

    @Override
    protected Bundle takeCalendarState() {
        // Captures the calendar view's current state so that a new adapter keeps it when the day
        // changes.
        Bundle pendingState = new Bundle();
        getCalendarView().saveState(pendingState);
        return pendingState;
    }

    @Override
    protected CalendarView.DayAdapter createDayAdapter() {
        loadTimelineGroups();
        // Returning null leaves adapter installation to onCheckedChanged; this class's onViewReady
        // does not call the base version, which would install an adapter.
        return null;
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            // -1 marks a bundle that has no saved day.
            selectedDay = savedInstanceState.getInt("calDay", -1);
        }

        timelineGroup = (RadioGroup) view.findViewById(R.id.fragment_talks_themes_calendar_timeline_group);
        timelineGroup.setOnCheckedChangeListener(this);

        // The id query parameter of the base fragment's uri selects the theme that
        // loadTimelineGroups loads.
        themeId = uri.getQueryParameter("id");
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        getCalendarView().saveState(out);
        // selectedDay stays null until a day is checked, so nothing is stored before then.
        if (selectedDay != null)
            out.putInt("calDay", selectedDay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_talks_themes_calendar;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        View radioButton = timelineGroup.findViewById(checkedId);
        selectedDay = (Integer) radioButton.getTag();
        CalendarView cv = getCalendarView();
        // The tag indexes dates, and that date's key finds the DayGroups of every timeline for
        // that day.
        ThemeDayAdapter adapter = new ThemeDayAdapter(dayGroups.get(formatDateKey(dates.get((Integer) radioButton.getTag()))));
        // The restored bundle is used on the first selection after recreation; later day switches
        // reuse the current view state.
        cv.setDayAdapter(adapter, savedState == null ? takeCalendarState() : savedState);

        if (savedState != null)
            savedState = null;
    }

    private void sortDates(ArrayList<Date> dates) {
        Collections.sort(dates, new DateComparator(this));
    }

    private String formatDateKey(Date date) {
        return dateKeyFormat.format(date);
    }

    private DayGroup addDay(ContentNode timeline, Talk talk, ArrayList<Date> dates) {
        DayGroup result = new DayGroup(timeline, new ArrayList<>());
        result.items.add(talk);
        String date = formatDateKey(talk.getStart());
        // The first talk on a new day records its start in dates, so dates holds exactly one entry
        // per key.
        if (!dayGroups.containsKey(date)) {
            dates.add(talk.getStart());
            ArrayList<DayGroup> day = new ArrayList<>();
            dayGroups.put(date,day);
            day.add(result);
        } else {
            dayGroups.get(date).add(result);
        }
        return result;
    }

    @Override
    public void onTalkEntryClicked(Talk talk) {
        // Every talk opens its stand page; unlike the favourites calendar, there is no system
        // calendar lookup.
        listener.openUri(UriFactory.atStandUri(talk.getKey()));
    }
}
