package de.teldatix.android.eyeguidecf.data.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Finds the device calendar that the app writes its appointments to. The calendar used last is
 * remembered and preferred while it still exists; otherwise the primary writable calendar is
 * taken. All entry types share the one calendar.
 */
public final class DatabaseHelper {
    private static final String CALENDAR_KEY = "appointmentCalendarId";

    private static DatabaseHelper instance;

    private DatabaseHelper() {
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /** The id of the calendar to write to, or -1 when there is none or it may not be read. */
    public long getCalendarId() {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        String remembered = app.getStringPref(CALENDAR_KEY);
        long found = -1;
        ContentResolver resolver = app.getContentResolver();
        String[] columns = { CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY };
        String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
        String[] args = { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) };
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, columns, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (!TextUtils.isEmpty(remembered) && remembered.equals(Long.toString(id))) {
                    return id;
                }
                if (found == -1 || cursor.getInt(1) == 1) {
                    found = id;
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /** Remembers the calendar that an entry of the given type and field was written to. */
    public void registerCalendar(String calendarId, Class<?> type, String field) {
        AppLogger.logInfo("calendar " + calendarId + " used for " + type.getSimpleName() + " " + field);
        EyeGuideCFApp.getInstance().putStringPref(CALENDAR_KEY, calendarId);
    }
}
