/*
 * Stands in for the calendar content provider in tests: a query reports one calendar, and each
 * insert is recorded in a static list that tests read. The list is shared by every instance and
 * cleared in onCreate, so registering the provider again starts it empty; delete and update change
 * nothing.
 */
package apptest;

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
 * Stand-in for the device's calendar provider (test code): one writable calendar, id 7, and the
 * events written to it. Register with Robolectric.setupContentProvider(CalendarStandIn.class,
 * CalendarContract.AUTHORITY).
 */
public class CalendarStandIn extends ContentProvider {

  public static final long CALENDAR_ID = 7;
  /** The events written, in order. */
  public static final List<ContentValues> events = new ArrayList<>();

  @Override
  public boolean onCreate() {
    events.clear();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    MatrixCursor cursor = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
    // Matches by path prefix, so the calendars URI and any path below it yield the single row;
    // other URIs, such as events, get an empty cursor. Projection and selection are ignored.
    if (uri.getPath().startsWith(CalendarContract.Calendars.CONTENT_URI.getPath())) {
      cursor.addRow(new Object[] {CALENDAR_ID});
    }
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    events.add(values);
    // The returned id is the event's 1-based position in the list: the first insert gets .../1,
    // the second .../2.
    return ContentUris.withAppendedId(uri, events.size());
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
