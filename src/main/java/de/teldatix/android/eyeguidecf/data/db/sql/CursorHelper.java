/*
 * Static helpers for building column names and reading cursor rows. Each typed getter looks up the
 * column index, falls back to the default when the column is absent or NULL, and otherwise reads
 * the value. parseDate turns stored date text into a Date, and count runs a statement on the
 * shared database.
 */
package de.teldatix.android.eyeguidecf.data.db.sql;

import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.teldatix.android.eyeguidecf.util.DateUtils;

/**
 * Column names and typed reads of the current cursor row. A missing column or a NULL value gives
 * the default.
 */
public final class CursorHelper {
    private CursorHelper() {
    }

    /** "table.column" */
    public static String qualify(String table, String column) {
        return table + "." + column;
    }

    public static String qualifiedColumn(String table, String column) {
        return qualify(table, column);
    }

    public static String qualifyColumn(String table, String column) {
        return qualify(table, column);
    }

    /**
     * A negative index from the lookup and a NULL value both become -1, which every getter treats
     * as "use the default".
     */
    private static int index(Cursor cursor, String column) {
        int i = DateUtils.getColumnIndexIgnoreCase(cursor, column);
        return i >= 0 && !cursor.isNull(i) ? i : -1;
    }

    public static String getString(Cursor cursor, String column, String def) {
        int i = index(cursor, column);
        return i < 0 ? def : cursor.getString(i);
    }

    public static String get(Cursor cursor, String column, String def) {
        return getString(cursor, column, def);
    }

    public static int get(Cursor cursor, String column, int def) {
        return getInt(cursor, column, def);
    }

    public static int getInt(Cursor cursor, String column, int def) {
        int i = index(cursor, column);
        return i < 0 ? def : cursor.getInt(i);
    }

    public static Long getLong(Cursor cursor, String column, long def) {
        int i = index(cursor, column);
        return i < 0 ? def : cursor.getLong(i);
    }

    public static float getFloat(Cursor cursor, String column, float def) {
        int i = index(cursor, column);
        return i < 0 ? def : cursor.getFloat(i);
    }

    /**
     * Unlike the float overload, this default may be null, so a missing column can yield null.
     */
    public static Float getFloat(Cursor cursor, String column, Float def) {
        int i = index(cursor, column);
        return i < 0 ? def : Float.valueOf(cursor.getFloat(i));
    }

    public static double getDouble(Cursor cursor, String column, double def) {
        int i = index(cursor, column);
        return i < 0 ? def : cursor.getDouble(i);
    }

    /** Dates of the content database: "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null if neither. */
    public static Date parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return DateUtils.parseShortDateTime(value);
        } catch (ParseException e) {
            try {
                // Locale.ROOT keeps parsing independent of the device language. A new formatter
                // per call avoids sharing a SimpleDateFormat, which is not thread safe.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(value);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /** The number in the first column of the statement's first row. */
    public static int count(SqlStatement statement) {
        // Runs on the shared content connection, which opens if needed. The long is cast to int,
        // so counts above Integer.MAX_VALUE wrap, and a result with no row makes longForQuery
        // throw.
        return (int) Database.getInstance().queryLong(statement.sql(), statement.args());
    }
}
