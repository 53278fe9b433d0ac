/*
 * Shows the user's talks in a calendar with one group per day and reloads when talk data changes.
 * FavouritesDayAdapter loads all talks, sorts them by start day and splits the sorted list into
 * day groups. The base class installs that adapter together with the saved calendar state, which
 * takeCalendarState hands out only once. Clicking a talk opens either a system calendar event or
 * the talk's stand page, and a registered change listener resumes the fragment on matching
 * updates.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.content.talks.TalkRecord;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChangeListener;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.CalendarView;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class FavouritesCalendarFragment extends CalendarBaseFragment implements ChangeListener {

    /**
     * Holds the saved instance state from setupViews; the first takeCalendarState call consumes
     * it, so later adapter installs start without it.
     */
    private Bundle pendingArguments;

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favourites_calendar;
    }

    @Override
    public void onReset() {
    }

    @Override
    protected Bundle takeCalendarState() {
        Bundle ret = null;
        if (pendingArguments != null) {
            ret = pendingArguments;
            pendingArguments = null;
        }
        return ret;
    }

    final class FavouritesDayAdapter implements CalendarView.DayAdapter {

        /**
         * Each inner list holds one calendar day's talks in sorted order; the field stays null
         * when there are no talks, and getGroupCount then reports zero.
         */
        private ArrayList<ArrayList<Talk>> groups;

        public FavouritesDayAdapter() {
            List talks = DetailLoaders.loadTalks();
            if (! talks.isEmpty()) {
                Calendar firstCalendar = Calendar.getInstance();
                Calendar secondCalendar = Calendar.getInstance();

                EventDateComparator comparator = new EventDateComparator(this, FavouritesCalendarFragment.this,
                        firstCalendar, secondCalendar);

                // Sorting first makes each day's talks contiguous, so a single pass can split
                // them.
                Collections.sort(talks, comparator);

                // group the sorted talks by calendar day
                groups = new ArrayList<>();
                ArrayList current = new ArrayList<>();
                current.add(talks.get(0));

                firstCalendar.setTime(((Talk) talks.get(0)).getStart());
                int group_year = firstCalendar.get(Calendar.YEAR);
                int group_day = firstCalendar.get(Calendar.DAY_OF_YEAR);
                // A new group starts whenever the year or day-of-year changes: talks starting on
                // days 40, 40 and 41 form one group of two and one group of one.
                for (int ti = 1; ti < talks.size(); ti++) {
                    firstCalendar.setTime(((Talk) talks.get(ti)).getStart());
                    if (group_year != firstCalendar.get(Calendar.YEAR) || group_day != firstCalendar.get(Calendar.DAY_OF_YEAR)) {
                        groups.add(current);
                        current = new ArrayList<>();
                        group_year = firstCalendar.get(Calendar.YEAR);
                        group_day = firstCalendar.get(Calendar.DAY_OF_YEAR);
                    }
                    current.add(talks.get(ti));
                }
                // The last open group is only added after the loop ends.
                groups.add(current);
            }
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public List<Talk> getGroup(int index) {
            return groups.get(index);
        }

        @Override
        public String getGroupTitle(int index) {
            // Titled with the first talk's start date in long format, without the time.
            return DateUtils.formatLongDateWithOptionalTime(groups.get(index).get(0).getStart(), false);
        }

        @Override
        public int getGroupColor(int index) {
            if (EyeGuideCFApp.getInstance().isColorTalksAvailable()) {
                int color = Talk.colorOf(getGroup(index));
                // A result of -1 from colorOf means the group has no shared talk colour, so the
                // palette is used instead.
                if (color != -1)
                    return color;
            }
            return dayColors[index % dayColors.length];
        }
    }

    @Override
    protected CalendarView.DayAdapter createDayAdapter() {
        return new FavouritesDayAdapter();
    }

    @Override
    public void onTalkEntryClicked(Talk talk) {
        // TalkRecord entries open as events in the system calendar, looked up by their numeric id;
        // all other talks open their stand page.
        if (talk instanceof TalkRecord) {
            final long id = Long.valueOf(talk.getId());
            final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            final Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
            startActivityForResult(i, 155);
        } else
            listener.openUri(UriFactory.atStandUri(talk.getKey()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy.
        AppContext.getInstance().registerChangeListener(this);
        // Kept until takeCalendarState passes it to the calendar view once.
        pendingArguments = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The calendar view state written here comes back as savedInstanceState in setupViews.
        getCalendarView().saveState(out);
    }

    @Override
    public void onDestroy() {
        AppContext.getInstance().unregisterChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onChanged(String key, Class klass, Integer hints) {
        // Resumes when the change concerns Talk and has hint bit 4 set, or has hint bit 2 set for
        // any class; hints 6 always qualifies, while hints 4 only qualifies for Talk.
        if ((klass.equals(Talk.class) && (hints & 4) != 0) ||  (hints & 2) != 0) {
            onResume();
        }
    }

    @Override
    public void onComplete() {
    }
}
