/*
 * Builds SQL for the POSTLEITZAHLEN table and turns its rows into PostalCode objects. queryByKey
 * selects one row by ID, while queryAll selects the rows whose PLZ equals the postcode given to
 * the constructor. Both take their column list from getSelectColumns, and fromCursor fills a new
 * PostalCode from each result row.
 */
package de.teldatix.android.eyeguidecf.g.d.b.postcode;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public class PostalCodeQuery extends BaseQuery {

    /**
     * Table-qualified list of the five columns, whose names must match those PostalCode.populate
     * reads.
     */
    public static final String columns = CursorHelper.qualify("POSTLEITZAHLEN", "ID")
            + "," + CursorHelper.qualify("POSTLEITZAHLEN", "LATITUDE")
            + "," + CursorHelper.qualify("POSTLEITZAHLEN", "LONGITUDE")
            + "," + CursorHelper.qualify("POSTLEITZAHLEN", "ORT")
            + "," + CursorHelper.qualify("POSTLEITZAHLEN", "PLZ");
    /**
     * The postcode that queryAll filters on, fixed at construction.
     */
    private String plz;

    public PostalCodeQuery(String plz) {
        this.plz = plz;
    }

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        PostalCode result = new PostalCode();
        result.populate(cursor);
        return result;
    }

    @Override
    protected SqlStatement queryByKey(ContentKind kind, String key) {
        final SqlBuilder builder = new SqlBuilder("select");
        builder.append(getSelectColumns(kind));
        builder.append("from");
        builder.append("POSTLEITZAHLEN");
        builder.append("where");
        builder.append(CursorHelper.qualify("POSTLEITZAHLEN", "ID"));
        builder.append("=");
        // The key is compared with ID, not with PLZ, so it must be a row id.
        builder.appendValue(key);
        return builder.build();
    }

    /**
     * Ignores kind, so list and detail queries get the same five columns.
     */
    protected String getSelectColumns(ContentKind kind) {
        return columns;
    }

    @Override
    public Class getItemClass() {
        return PostalCode.class;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        final SqlBuilder builder = new SqlBuilder("select");
        builder.append(getSelectColumns(kind));
        builder.append("from");
        builder.append("POSTLEITZAHLEN");
        builder.where();
        // Restricts the result to rows whose PLZ equals plz, so queryAll returns only that
        // postcode's rows.
        builder.whereEquals("POSTLEITZAHLEN", "PLZ", plz);
        return builder.build();
    }
    
}
