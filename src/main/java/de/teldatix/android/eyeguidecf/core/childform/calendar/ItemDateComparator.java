/*
 * Sorts talks by the calendar day of their start and ignores the time of day, so talks of the same
 * day end up next to each other. The caller supplies both Calendar objects, and every call
 * overwrites them. Talks on the same day compare as 0, so a stable sort keeps their earlier order.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.util.Calendar;
import java.util.Comparator;

class ItemDateComparator implements Comparator<Talk> {

    final Calendar firstCalendar;
    final Calendar secondCalendar;
    final ThemesCalendarFragment owner;

    ItemDateComparator(ThemesCalendarFragment owner, Calendar firstCalendar, Calendar secondCalendar) {
        this.owner = owner;
        this.firstCalendar = firstCalendar;
        this.secondCalendar = secondCalendar;
    }

    @Override
    public int compare(Talk o1, Talk o2) {
        firstCalendar.setTime(o1.getStart());
        secondCalendar.setTime(o2.getStart());

        if (firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)) {
            if (firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar
                    .get(Calendar.DAY_OF_YEAR))
                return 0;
            return firstCalendar.get(Calendar.DAY_OF_YEAR) <= secondCalendar
                    .get(Calendar.DAY_OF_YEAR) ? -1 : 1;
        }
        // When the years differ, the earlier year comes first whatever the day numbers are.
        return firstCalendar.get(Calendar.YEAR) < secondCalendar.get(Calendar.YEAR) ? -1
                : 1;
    }
}
