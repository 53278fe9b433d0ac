/*
 * Gives the base query its MARKIERUNGEN statements, either by id or all rows ordered by S_ORDER,
 * and turns each cursor row into a MapMarker. The content kind argument is not consulted.
 */
package de.teldatix.android.eyeguidecf.data.db.model.poi;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the kinds of point of interest of the hall map, in their order.
 */
public class MarkerQuery extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new MapMarker().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("MARKIERUNGEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // S_ORDER gives the display order; rows with equal S_ORDER come back in no defined order.
        return selectAllFrom("MARKIERUNGEN").orderBy("MARKIERUNGEN", "S_ORDER").build();
    }

    @Override
    public Class getItemClass() {
        return MapMarker.class;
    }
}
