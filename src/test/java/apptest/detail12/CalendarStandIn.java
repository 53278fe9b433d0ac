package apptest.detail12;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's calendar provider (test code; Robolectric has none): one writable
 * calendar (id 1), and the events that the app inserts, kept in {@link #events}.
 */
public class CalendarStandIn extends ContentProvider {

  static final List<ContentValues> events = new ArrayList<>();

  @Override
  public boolean onCreate() {
    events.clear();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor calendars = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
    calendars.addRow(new Object[] {1L});
    return calendars;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    events.add(new ContentValues(values));
    return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, events.size());
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
