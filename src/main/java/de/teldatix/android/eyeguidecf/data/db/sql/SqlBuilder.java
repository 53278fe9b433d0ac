/*
 * Collects SQL text and its bound values side by side. The value methods add a '?' token and its
 * value in the same call, so the positions of the values match the order of the placeholders.
 * build joins the tokens with single spaces into an SqlStatement. Many methods are alternative
 * names that delegate to one implementation.
 */
package de.teldatix.android.eyeguidecf.data.db.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query as space separated tokens. Values go to the argument list and appear as "?"
 * in the text; names and keywords are written as they are given.
 */
public class SqlBuilder {
    /**
     * Text pieces in order. Each becomes one space separated token in the output, even when it
     * holds several words, such as "FROM table".
     */
    private final List<String> tokens = new ArrayList<String>();
    /**
     * Bound values by position: the n-th entry fills the n-th '?' of the text. Text that carries
     * its own '?' and is added through append would shift every later value.
     */
    private final List<String> args = new ArrayList<String>();

    public SqlBuilder() {
    }

    public SqlBuilder(String firstToken) {
        append(firstToken);
    }

    /**
     * Copies both lists, so later appends change neither the source builder nor its lists.
     * SqlBuilder2.toSelect uses this constructor.
     */
    SqlBuilder(List<String> tokens, List<String> args) {
        this.tokens.addAll(tokens);
        this.args.addAll(args);
    }

    // ---- raw text

    public SqlBuilder append(String text) {
        tokens.add(text);
        return this;
    }

    public SqlBuilder raw(String text) {
        return append(text);
    }

    public SqlBuilder appendRaw(String text) {
        return append(text);
    }

    public SqlBuilder start(String text) {
        return append(text);
    }

    /** "table.column" */
    public SqlBuilder column(String table, String column) {
        return append(CursorHelper.qualify(table, column));
    }

    /** The value as a bound "?"; null as NULL, which "=" never matches. */
    public SqlBuilder appendValue(String value) {
        if (value == null) {
            return append("NULL");
        }
        tokens.add("?");
        args.add(value);
        return this;
    }

    public SqlBuilder appendLast(String value) {
        return appendValue(value);
    }

    /** "?,?,..." with one bound value per entry. */
    public SqlBuilder appendList(List<String> values) {
        // Builds the marks as one token, "?,?,?" for three values, and adds the values in list
        // order. An empty list gives an empty token and no values.
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('?');
            args.add(v);
        }
        tokens.add(sb.toString());
        return this;
    }

    /**
     * Inserts the whole statement text as one token and its values in their order, for use as a
     * nested subquery.
     */
    public SqlBuilder appendStatement(SqlStatement statement) {
        tokens.add(statement.sql());
        for (String a : statement.args()) {
            args.add(a);
        }
        return this;
    }

    // ---- select

    public SqlBuilder select() {
        return append("SELECT");
    }

    public SqlBuilder beginSelect() {
        return select();
    }

    public SqlBuilder select(String columns) {
        return select().append(columns);
    }

    public SqlBuilder selectColumns(String columns) {
        return select(columns);
    }

    public SqlBuilder selectRaw(String columns) {
        return select(columns);
    }

    public SqlBuilder select(String[] columns) {
        // Joins with "," here, while columns(String[]) joins with ", ". The resulting SQL means
        // the same either way.
        return select(join(columns, ","));
    }

    /** Starts a (sub)select of one column. */
    public SqlBuilder column(String column) {
        return select(column);
    }

    public SqlBuilder columns(String[] columns) {
        return select(join(columns, ", "));
    }

    /** Counts the rows of the column, after {@link #select()}. */
    public SqlBuilder selectAll(String column) {
        return append("COUNT(" + column + ")");
    }

    public SqlBuilder count() {
        return append("COUNT(*)");
    }

    public SqlBuilder countAll() {
        return count();
    }

    public SqlBuilder appendCount() {
        return count();
    }

    public SqlBuilder alias(String alias) {
        return append("AS " + alias);
    }

    // ---- from

    public SqlBuilder from() {
        return append("FROM");
    }

    public SqlBuilder from(String table) {
        return append("FROM " + table);
    }

    public SqlBuilder from(String[] tables) {
        return from(join(tables, ", "));
    }

    /** The table, with FROM unless FROM was the last token. */
    public SqlBuilder table(String table) {
        // Only a bare FROM token counts. from() writes "FROM" alone, but from(table) writes "FROM
        // table" as one token, so calling table() after it adds a second FROM.
        if (!tokens.isEmpty() && "FROM".equalsIgnoreCase(tokens.get(tokens.size() - 1))) {
            return append(table);
        }
        return from(table);
    }

    // ---- conditions

    public SqlBuilder where() {
        return append("WHERE");
    }

    public SqlBuilder and() {
        return append("AND");
    }

    public SqlBuilder join() {
        return and();
    }

    public SqlBuilder or() {
        return append("OR");
    }

    public SqlBuilder not() {
        return append("NOT");
    }

    public SqlBuilder in() {
        return append("IN");
    }

    /** "table.column = ?" */
    public SqlBuilder equal(String table, String column, String value) {
        column(table, column);
        append("=");
        return appendValue(value);
    }

    public SqlBuilder isEqual(String table, String column, String value) {
        return equal(table, column, value);
    }

    public SqlBuilder columnEquals(String table, String column, String value) {
        return equal(table, column, value);
    }

    public SqlBuilder whereEquals(String table, String column, String value) {
        return equal(table, column, value);
    }

    public SqlBuilder whereEquals(String table, String column, Integer value) {
        // A null Integer becomes "= NULL", which matches no row.
        return equal(table, column, value == null ? null : value.toString());
    }

    public SqlBuilder appendEquals(String table, String column, String value) {
        return equal(table, column, value);
    }

    public SqlBuilder filter(String table, String column, String value) {
        return equal(table, column, value);
    }

    /** "table.column = n" */
    public SqlBuilder isEqualNumber(String table, String column, int number) {
        // The number is written into the text, not bound, giving for example "table.column = 5".
        return column(table, column).append("= " + number);
    }

    /** "table.column IN (?,?,...)" */
    public SqlBuilder equal(String table, String column, List<String> values) {
        column(table, column);
        // Gives "table.column IN ( ?,? )". The parentheses are separate tokens, so spaces surround
        // the marks.
        append("IN (");
        appendList(values);
        return append(")");
    }

    public SqlBuilder isIn(String table, String column, List<String> values) {
        return equal(table, column, values);
    }

    public SqlBuilder like(String table, String column, String pattern) {
        column(table, column);
        append("LIKE");
        return appendValue(pattern);
    }

    public SqlBuilder whereLike(String table, String column, String pattern) {
        return like(table, column, pattern);
    }

    public SqlBuilder isNull(String table, String column) {
        return column(table, column).append("IS NULL");
    }

    /** "table.column IS NULL" for the value "null", else "table.column = ?". */
    public SqlBuilder condition(String table, String column, String value) {
        // Compared ignoring case, so "NULL" and "Null" also select IS NULL. A real null value
        // still goes to equal and becomes "= NULL".
        if ("null".equalsIgnoreCase(value)) {
            return isNull(table, column);
        }
        return equal(table, column, value);
    }

    /** "table.column IS NOT NULL AND table.column", to be followed by a test such as IN. */
    public SqlBuilder whereNotNull(String table, String column) {
        column(table, column).append("IS NOT NULL");
        and();
        return column(table, column);
    }

    /** The bare column, to be followed by a test such as IN. */
    public SqlBuilder notColumn(String column) {
        return append(column);
    }

    // ---- tail

    public SqlBuilder orderBy(String table, String column) {
        // ORDER BY and the column are two tokens. Each call writes one column, and a second call
        // writes a second ORDER BY.
        append("ORDER BY");
        return column(table, column);
    }

    public SqlBuilder limit(Integer limit) {
        return append("LIMIT " + limit);
    }

    public SqlStatement build() {
        // SqlStatement copies the values into an array, so the builder can keep growing after
        // build without changing the returned statement.
        return new SqlStatement(toString(), args);
    }

    @Override
    public String toString() {
        return join(tokens.toArray(new String[0]), " ");
    }

    /**
     * The separator is added only once something has been written, so leading empty parts add
     * none. {"", "A"} joins to "A", while {"A", ""} gives "A " with a trailing space.
     */
    static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
