/*
 * Builds the SQL that loads product rows and turns each row into a Product. Every statement takes
 * its table from getTableName, so a subclass that overrides it reuses all of this for another
 * table with the same columns. The content kind picks both the columns selected and the populate
 * method used, and the two must agree: LIST selects and reads the list columns, while any other
 * kind selects and reads all columns.
 */
package de.teldatix.android.eyeguidecf.model.db.entity.product;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads products (or, in subclasses, vehicles, whose table has the same columns): all of them in
 * their order, or one by id.
 */
public class ProductLoader extends BaseQuery {
    /**
     * Must name the same columns Product.populateList reads, since a LIST cursor holds only these.
     */
    private static final String[] LIST_COLUMNS = {"ID", "NAME", "NUMMER", "FIRMA_ID", "FIRMA", "BILD", "BILDER",
            "LOGO", "S_ORDER", "FLAGS"};
    private static final String[] DETAIL_COLUMNS = {"INFO", "WEB", "BILD_TEXTE", "EXTRA"};

    /** The columns a list row reads, qualified by the table. */
    public static String listColumns(String table) {
        // A comma goes before every column but the first, so ten columns give ten qualified names
        // and nine commas.
        StringBuilder sb = new StringBuilder();
        for (String c : LIST_COLUMNS) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(CursorHelper.qualify(table, c));
        }
        return sb.toString();
    }

    /** All columns, qualified by the table. */
    public static String detailColumns(String table) {
        // Starts from the list columns, since Product.populate reads those too before the detail
        // columns.
        StringBuilder sb = new StringBuilder(listColumns(table));
        for (String c : DETAIL_COLUMNS) {
            sb.append(',').append(CursorHelper.qualify(table, c));
        }
        return sb.toString();
    }

    public String getTableName() {
        return "PRODUKTE";
    }

    protected String getColumns(ContentKind kind) {
        // Only LIST gets the short column set; every other kind selects all columns.
        return kind == ContentKind.LIST ? listColumns(getTableName()) : detailColumns(getTableName());
    }

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        Product p = new Product();
        // Must branch the same way as getColumns, or populate would read columns the cursor lacks.
        return kind == ContentKind.LIST ? p.populateList(cursor) : p.populate(cursor);
    }

    /** "SELECT columns FROM table", to be followed by conditions. */
    protected SqlBuilder selectAll(ContentKind kind) {
        SqlBuilder sb = new SqlBuilder();
        sb.select(getColumns(kind));
        sb.from(getTableName());
        return sb;
    }

    @Override
    protected SqlStatement queryByKey(ContentKind kind, String id) {
        SqlBuilder sb = selectAll(kind);
        sb.where();
        // The id is matched on the ID column of the current table, so one row at most is expected.
        sb.equal(getTableName(), "ID", id);
        return sb.build();
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectAll(kind);
        // No WHERE clause: every row of the table, ordered by S_ORDER.
        sb.orderBy(getTableName(), "S_ORDER");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return Product.class;
    }
}
