/*
 * Builds the SQL for reading children from KINDER and turns cursor rows into Child items. The list
 * query selects five columns ordered by name, and the detail query selects the same columns for
 * one ID. createItem calls the detail or list loader by kind, and both read the same fields.
 */
package de.teldatix.android.eyeguidecf.children;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public class ChildQuery extends BaseQuery {
    /**
     * The five columns that Child.loadListFields reads. A column added to the loader must be added
     * here too, or it falls back to its default.
     */
    public static final String LIST_COLUMNS = CursorHelper.qualify("KINDER", "ID") + "," + CursorHelper.qualify("KINDER", "NAME") + "," + CursorHelper.qualify("KINDER", "BILD") + "," + CursorHelper.qualify("KINDER", "GEBURTSTAG") + "," + CursorHelper.qualify("KINDER", "GESCHLECHT");

    @Override
    public Class getEntityClass() {
        return Child.class;
    }

    @Override
    protected SqlStatement buildDetailQuery(ContentKind kind, String p_itemId) {
        SqlBuilder sql = new SqlBuilder();
        // Detail uses the list column set, because a child has no extra detail columns.
        sql.select(LIST_COLUMNS);
        sql.from("KINDER");
        sql.where();
        sql.appendEquals("KINDER", "ID", p_itemId);
        return sql.build();
    }


    @Override
    protected Item createItem(ContentKind kind, Cursor p_cursor) {
        // for detail and list both calls same fields
        if (kind == ContentKind.DETAIL)
            return new Child().loadDetailFields(p_cursor);
        else
            return new Child().loadListFields(p_cursor);
    }

    @Override
    protected SqlStatement buildListQuery(ContentKind kind) {
        SqlBuilder sql = new SqlBuilder();
        sql.select(LIST_COLUMNS);
        sql.from("KINDER");
        // Children are listed by NAME, while Child.getSortKey sorts by display name. A child with
        // an empty name sorts here by that empty value rather than by the substituted "unknown"
        // name.
        sql.orderBy("KINDER", "NAME");
        return sql.build();
    }
}
