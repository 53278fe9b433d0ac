/*
 * Orders Date values chronologically, earliest first, using Date's natural ordering;
 * ThemesCalendarFragment uses it to sort its list of days.
 */
package de.teldatix.android.eyeguidecf.core.childform.calendar;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator<Date> {

    final ThemesCalendarFragment owner;

    DateComparator(ThemesCalendarFragment owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Date lhs, Date rhs) {
        return lhs.compareTo(rhs);
    }
}
