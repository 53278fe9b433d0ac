package de.teldatix.android.eyeguidecf.core.data.model.base;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * A query of the content database whose rows become items. A subclass gives the statement for
 * one item by id, the statement for the list, the row to item step and the item class. Each of
 * these hooks has several names in the subclasses; each name defaults to the next one, so a
 * subclass overrides whichever it uses.
 */
public abstract class BaseQuery implements ItemFactory {

    @Override
    public Item loadItem(ContentKind kind, String id) {
        SqlStatement statement = queryById(kind, id);
        if (statement == null) {
            return null;
        }
        Cursor cursor = Database.getInstance().query(statement.sql(), statement.args());
        try {
            return cursor.moveToFirst() ? createItem(kind, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ArrayList<Item> loadItems(ContentKind kind) {
        return run(queryAll(kind), kind);
    }

    /** The items of the rows the statement selects; none for no statement. */
    protected ArrayList<Item> run(SqlStatement statement, ContentKind kind) {
        ArrayList<Item> items = new ArrayList<Item>();
        if (statement == null) {
            return items;
        }
        Cursor cursor = Database.getInstance().query(statement.sql(), statement.args());
        try {
            while (cursor.moveToNext()) {
                Item item = createItem(kind, cursor);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** The distinct non-empty values of one column, in order. */
    protected ArrayList<String> loadColumnValues(String column, String table) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("DISTINCT " + CursorHelper.qualify(table, column));
        sb.from(table);
        sb.where();
        sb.append(CursorHelper.qualify(table, column) + " <> ''");
        sb.orderBy(table, column);
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = Database.getInstance().query(sb.toString(), null);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    // ---- statements the subclasses share

    /** "SELECT * FROM table", to be followed by conditions or an order. */
    protected static SqlBuilder selectAllFrom(String table) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from(table);
        return sb;
    }

    /** "SELECT * FROM table WHERE table.ID = ?" */
    protected static SqlStatement selectById(String table, String id) {
        SqlBuilder sb = selectAllFrom(table);
        sb.where();
        sb.equal(table, "ID", id);
        return sb.build();
    }

    /**
     * "SELECT table.* FROM table WHERE 1 = 1" and the conditions of {@link #appendFilter}, to be
     * followed by the order.
     */
    protected SqlBuilder selectFiltered(String table) {
        SqlBuilder sb = new SqlBuilder();
        sb.select(table + ".*");
        sb.from(table);
        sb.where();
        sb.append("1 = 1");
        appendFilter(sb);
        return sb;
    }

    /** Appends "AND ..." conditions on the table of {@link #selectFiltered}; none here. */
    protected void appendFilter(SqlBuilder sb) {
    }

    /** "AND table.ID IN ( SELECT relation.key FROM relation WHERE relation.column IN (?,...) )" */
    protected static void appendRelation(SqlBuilder sb, String table, String relation, String key, String column,
            List<String> values) {
        sb.and();
        sb.column(table, "ID");
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify(relation, key));
        sb.from(relation);
        sb.where();
        sb.equal(relation, column, values);
        sb.append(")");
    }

    /** "AND table.column LIKE ?" for each text term, with its pattern bound; none for no terms. */
    protected static void appendTerms(SqlBuilder sb, List<FilterTerm> terms) {
        if (terms != null) {
            for (FilterTerm f : terms) {
                sb.and();
                sb.append(f.getExpression());
                sb.appendValue(f.getValue());
            }
        }
    }

    // ---- the row to item step

    protected Item createItem(ContentKind kind, Cursor cursor) {
        return createEntity(kind, cursor);
    }

    protected Item createEntity(ContentKind kind, Cursor cursor) {
        return fromCursor(kind, cursor);
    }

    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        return parseRow(kind, cursor);
    }

    protected Item parseRow(ContentKind kind, Cursor cursor) {
        throw new UnsupportedOperationException(getClass().getName() + " reads no rows");
    }

    // ---- the statement for one item

    protected SqlStatement queryById(ContentKind kind, String id) {
        return buildSelectById(kind, id);
    }

    protected SqlStatement buildSelectById(ContentKind kind, String id) {
        return getDetailQuery(kind, id);
    }

    protected SqlStatement getDetailQuery(ContentKind kind, String id) {
        return buildSearchQuery(kind, id);
    }

    protected SqlStatement buildSearchQuery(ContentKind kind, String id) {
        return buildFilteredQuery(kind, id);
    }

    protected SqlStatement buildFilteredQuery(ContentKind kind, String id) {
        return buildDetailQuery(kind, id);
    }

    protected SqlStatement buildDetailQuery(ContentKind kind, String id) {
        return queryByKey(kind, id);
    }

    protected SqlStatement queryByKey(ContentKind kind, String id) {
        throw new UnsupportedOperationException(getClass().getName() + " loads no item by id");
    }

    // ---- the statement for the list

    protected SqlStatement queryAll(ContentKind kind) {
        return buildQuery(kind);
    }

    protected SqlStatement buildQuery(ContentKind kind) {
        return buildListQuery(kind);
    }

    protected SqlStatement buildListQuery(ContentKind kind) {
        throw new UnsupportedOperationException(getClass().getName() + " loads no list");
    }

    // ---- the item class

    @Override
    public Class getItemClass() {
        return getEntityClass();
    }

    public Class getEntityClass() {
        throw new UnsupportedOperationException(getClass().getName() + " names no item class");
    }
}
