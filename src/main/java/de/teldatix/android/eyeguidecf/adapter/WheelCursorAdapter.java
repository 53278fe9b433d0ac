package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows one text column of a cursor on a wheel (halls by "HALLE", stands by "NAME"). The rows are
 * read when the cursor is set, so the wheel keeps them after the cursor is closed; the "ID" column,
 * when the cursor has one, gives each row's id.
 */
public class WheelCursorAdapter extends AbstractWheelTextAdapter {

    private final String column;
    private final List<String> names = new ArrayList<String>();
    private final List<String> ids = new ArrayList<String>();

    public WheelCursorAdapter(Context context, String column) {
        super(context);
        this.column = column;
    }

    public void setCursor(Cursor cursor) {
        setCursor(cursor, null);
    }

    /** The filter is the one the cursor was queried with; the rows come already filtered. */
    public void setCursor(Cursor cursor, String filter) {
        names.clear();
        ids.clear();
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(column);
            int idIndex = cursor.getColumnIndex("ID");
            do {
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                names.add(name);
                ids.add(idIndex >= 0 ? cursor.getString(idIndex) : name);
            } while (cursor.moveToNext());
        }
        notifyDataChangedEvent();
    }

    public void clear() {
        names.clear();
        ids.clear();
        notifyDataChangedEvent();
    }

    public int getItemCount() {
        return names.size();
    }

    public String getNameAt(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    public String getIdAt(int index) {
        return index >= 0 && index < ids.size() ? ids.get(index) : null;
    }

    /** The id of the first row named so, or null. */
    public String getIdFor(String name) {
        int index = indexOf(name);
        return index >= 0 ? ids.get(index) : null;
    }

    /** The position of the first row whose name or id is the given value, or -1. */
    public int indexOf(String value) {
        int index = names.indexOf(value);
        return index >= 0 ? index : ids.indexOf(value);
    }

    @Override
    public int getItemsCount() {
        return names.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return names.get(index);
    }
}
