/*
 * Orders items by the calendar day of their start and ignores the time of day, so sorting with it
 * puts talks of the same day next to each other. Both items are cast to Talk, so every item
 * compared must be a Talk.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.util.Calendar;
import java.util.Comparator;

class EventDateComparator implements Comparator<Item> {

    /**
     * The caller supplies both calendars, and every compare overwrites them, so one comparator
     * must not serve two sorts running at the same time.
     */
    final Calendar firstCalendar;
    final Calendar secondCalendar;
    final FavouritesCalendarFragment.FavouritesDayAdapter adapter;
    final FavouritesCalendarFragment owner;

    EventDateComparator(FavouritesCalendarFragment.FavouritesDayAdapter adapter,  FavouritesCalendarFragment owner,
                        Calendar firstCalendar, Calendar secondCalendar) {
        this.adapter = adapter;
        this.owner = owner;
        this.firstCalendar = firstCalendar;
        this.secondCalendar = secondCalendar;
    }

    @Override
    public int compare(Item x, Item y) {
        firstCalendar.setTime(((Talk) x).getStart());
        secondCalendar.setTime(((Talk) y).getStart());

        // The year decides first: day 365 of one year sorts before day 1 of the next and returns
        // -1, while the same year and day return 0.
        if (firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)) {
            if (firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR))
                return 0;
            return firstCalendar.get(Calendar.DAY_OF_YEAR) <= secondCalendar.get(Calendar.DAY_OF_YEAR) ? -1
                    : 1;
        }
        return firstCalendar.get(Calendar.YEAR) < secondCalendar.get(Calendar.YEAR) ? -1
                : 1;
    }
}
