/*
 * Builds the SQL for reading brands and turns cursor rows into Brand items. getColumns picks the
 * list or detail column set. buildListQuery and buildDetailQuery wrap that set in a select over
 * MARKEN ordered by S_ORDER, and the detail query is narrowed to one ID. createItem then reads
 * detail fields only for DETAIL and list fields for any other kind.
 */
package de.teldatix.android.eyeguidecf.brands;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public class BrandQuery extends BaseQuery {
    /**
     * These are the seven columns that Brand.loadListFields reads. A column added to the loader
     * must also be added here, or that field falls back to its default.
     */
    public static final String LIST_COLUMNS = CursorHelper.qualify("MARKEN", "ID") + ","
            + CursorHelper.qualify("MARKEN", "LOGO") + "," + CursorHelper.qualify("MARKEN", "NAME") + ","
            + CursorHelper.qualify("MARKEN", "S_ORDER") + "," + CursorHelper.qualify("MARKEN", "FIRMA_ID") + ","
            + CursorHelper.qualify("MARKEN", "FIRMA") + "," + CursorHelper.qualify("MARKEN", "FLAGS");

    /**
     * The list columns followed by the eleven columns that Brand.loadDetailFields reads in
     * addition. Because detail loading also runs loadListFields, this set must keep LIST_COLUMNS
     * as its prefix.
     */
    public static final String DETAIL_COLUMNS = LIST_COLUMNS + ","
            + CursorHelper.qualify("MARKEN", "ADRESSE") + "," + CursorHelper.qualify("MARKEN", "STADT") + ","
            + CursorHelper.qualify("MARKEN", "LAND") + "," + CursorHelper.qualify("MARKEN", "FAX") + ","
            + CursorHelper.qualify("MARKEN", "INFO") + "," + CursorHelper.qualify("MARKEN", "TELEFON") + ","
            + CursorHelper.qualify("MARKEN", "MOBILTELEFON") + "," + CursorHelper.qualify("MARKEN", "SPLASH_ID") + ","
            + CursorHelper.qualify("MARKEN", "WEB") + "," + CursorHelper.qualify("MARKEN", "EMAIL") + ","
            + CursorHelper.qualify("MARKEN", "PLZ");

    @Override
    protected Item createItem(ContentKind kind, Cursor p_cursor) {
        if (kind == ContentKind.DETAIL)
            return new Brand().loadDetailFields(p_cursor);
        else
            return new Brand().loadListFields(p_cursor);
    }

    @Override
    protected SqlStatement buildDetailQuery(ContentKind kind, String p_itemId) {
        // Selects the columns for the given kind from MARKEN where MARKEN.ID equals the given id.
        // The id goes through appendValue rather than append, unlike the keywords and names.
        SqlBuilder sql = new SqlBuilder("select");
        sql.append(getColumns(kind));
        sql.append("from");
        sql.append("MARKEN");
        sql.append("where");
        sql.append(CursorHelper.qualify("MARKEN", "ID"));
        sql.append("=");
        sql.appendValue(p_itemId);
        sql.append("order by");
        sql.append(CursorHelper.qualify("MARKEN", "S_ORDER"));
        return sql.build();
    }

    protected String getColumns(ContentKind kind) {
        // Any kind other than LIST gets the detail columns. This matches createItem, which also
        // uses the detail loader for DETAIL.
        return (kind == ContentKind.LIST) ? LIST_COLUMNS : DETAIL_COLUMNS;
    }

    @Override
    public Class getEntityClass() {
        return Brand.class;
    }

    @Override
    protected SqlStatement buildListQuery(ContentKind kind) {
        SqlBuilder sql = new SqlBuilder("select");
        sql.append(getColumns(kind));
        sql.append("from");
        sql.append("MARKEN");
        sql.append("order by");
        sql.append(CursorHelper.qualify("MARKEN", "S_ORDER"));
        return sql.build();
    }
}
