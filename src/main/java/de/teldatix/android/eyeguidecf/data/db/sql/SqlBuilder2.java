/*
 * Collects table definitions and data change statements as tokens, with their bound values in the
 * same order as the '?' marks, like SqlBuilder, whose join it uses. The token methods are called
 * in SQL order. build then makes an SqlStatement, or toSelect hands the tokens and values to a
 * SqlBuilder to add FROM and WHERE parts.
 */
package de.teldatix.android.eyeguidecf.data.db.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds table definitions and INSERT, UPDATE and DELETE statements as space separated tokens.
 * An UPDATE or DELETE goes on as a {@link SqlBuilder} through {@link #toSelect()} for its FROM
 * and WHERE parts.
 */
public class SqlBuilder2 {
    private final List<String> tokens = new ArrayList<String>();
    private final List<String> args = new ArrayList<String>();

    private SqlBuilder2 add(String token) {
        tokens.add(token);
        return this;
    }

    /**
     * Returns an empty string on an empty builder, so tableName then writes "INTO table".
     */
    private String last() {
        return tokens.isEmpty() ? "" : tokens.get(tokens.size() - 1);
    }

    // ---- CREATE TABLE

    public SqlBuilder2 create() {
        return add("CREATE");
    }

    public SqlBuilder2 appendCreate() {
        return create();
    }

    public SqlBuilder2 table() {
        return add("TABLE");
    }

    public SqlBuilder2 appendTable() {
        return table();
    }

    public SqlBuilder2 appendIf() {
        return add("IF");
    }

    public SqlBuilder2 appendNot() {
        return add("NOT");
    }

    /** "IF NOT", followed by {@link #exists()}. */
    public SqlBuilder2 ifNotExists() {
        // Writes two tokens. With exists(), the chain
        // create().table().ifNotExists().exists().name("T").definition("(A TEXT)") gives "CREATE
        // TABLE IF NOT EXISTS T (A TEXT)".
        return appendIf().appendNot();
    }

    public SqlBuilder2 exists() {
        return add("EXISTS");
    }

    public SqlBuilder2 appendExists() {
        return exists();
    }

    public SqlBuilder2 space() {
        // Adds nothing, since the tokens are joined with spaces anyway.
        return this;
    }

    public SqlBuilder2 name(String name) {
        return add(name);
    }

    public SqlBuilder2 appendName(String name) {
        return name(name);
    }

    public SqlBuilder2 definition(String text) {
        return add(text);
    }

    public SqlBuilder2 appendRaw(String text) {
        return definition(text);
    }

    // ---- INSERT

    public SqlBuilder2 insert() {
        return add("INSERT");
    }

    public SqlBuilder2 appendInsert() {
        return insert();
    }

    public SqlBuilder2 orIgnore() {
        return add("OR IGNORE");
    }

    public SqlBuilder2 into() {
        return add("INTO");
    }

    public SqlBuilder2 into(String table) {
        return add("INTO " + table);
    }

    /** "INTO table", or only the table when INTO was the last token. */
    public SqlBuilder2 tableName(String table) {
        // Compared with case, and only a bare INTO counts. into(table) writes "INTO table" as one
        // token, so tableName after it repeats INTO.
        return "INTO".equals(last()) ? add(table) : into(table);
    }

    public SqlBuilder2 columns(String[] columns) {
        return add("(" + SqlBuilder.join(columns, ", ") + ")");
    }

    /**
     * Binds each value. {"a","b"} adds "VALUES (?, ?)" and the two values in that order.
     */
    public SqlBuilder2 values(String[] values) {
        String[] marks = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            marks[i] = "?";
            args.add(values[i]);
        }
        return add("VALUES (" + SqlBuilder.join(marks, ", ") + ")");
    }

    // ---- UPDATE, DELETE

    public SqlBuilder2 update(String table) {
        return add("UPDATE " + table);
    }

    /**
     * Pairs columns and values by index, so values needs at least as many entries as columns, and
     * any extra value is ignored. {"A","B"} gives "SET A = ?, B = ?".
     */
    public SqlBuilder2 set(String[] columns, String[] values) {
        String[] parts = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            parts[i] = columns[i] + " = ?";
            args.add(values[i]);
        }
        return add("SET " + SqlBuilder.join(parts, ", "));
    }

    public SqlBuilder2 delete() {
        return add("DELETE");
    }

    public SqlBuilder2 appendDelete() {
        return delete();
    }

    /** Goes on with the same text and values as a {@link SqlBuilder}. */
    public SqlBuilder toSelect() {
        // The SET values already collected come first, before any values added by WHERE
        // conditions, which matches the order of the marks in the text.
        return new SqlBuilder(tokens, args);
    }

    public SqlBuilder toSqlBuilder() {
        return toSelect();
    }

    public SqlStatement build() {
        return new SqlStatement(toString(), args);
    }

    @Override
    public String toString() {
        return SqlBuilder.join(tokens.toArray(new String[0]), " ");
    }
}
