package de.teldatix.android.eyeguidecf.favourites.db;

/**
 * When a talk reminder fires: at the talk's start, or a number of minutes, hours or days before it
 * (the number is AppContext.getReminderDelay()). The index is the position on the settings wheel
 * and in the label arrays reminder_delays_singular / reminder_delays_plural.
 */
public enum ReminderOffset {
    AT_START,
    MINUTES_BEFORE,
    HOURS_BEFORE,
    DAYS_BEFORE;

    public int getIndex() {
        return ordinal();
    }

    /** An index outside the wheel gives AT_START. */
    public static ReminderOffset fromIndex(int index) {
        ReminderOffset[] values = values();
        return (index >= 0 && index < values.length) ? values[index] : AT_START;
    }
}
