package de.teldatix.android.eyeguidecf.core.data.model.base;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A text filter on one column: the column contains the value (INNER) or starts with it (PRAFIX).
 * In SQL it is {@link #getExpression()} followed by {@link #getValue()} as a bound pattern.
 */
public class FilterTerm {
    public enum TermMode {
        INNER,
        PRAFIX
    }

    private final String table;
    private final String column;
    private final TermMode mode;
    private String value;
    private int flags;

    public FilterTerm(String table, String column, String value, TermMode mode) {
        this.table = table;
        this.column = column;
        this.value = value;
        this.mode = mode;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public TermMode getMode() {
        return mode;
    }

    /** "table.column LIKE" */
    public String getExpression() {
        return CursorHelper.qualify(table, column) + " LIKE";
    }

    /** The LIKE pattern of the value. */
    public String getValue() {
        return (mode == TermMode.INNER ? "%" : "") + value + "%";
    }

    /** The value as typed, shown in the filter's input row. */
    public String getDefaultValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
