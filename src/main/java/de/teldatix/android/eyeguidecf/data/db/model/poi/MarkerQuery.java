package de.teldatix.android.eyeguidecf.data.db.model.poi;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the kinds of point of interest of the hall map, in their order.
 */
public class MarkerQuery extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new MapMarker().load(cursor);
    }

    private SqlBuilder select() {
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("MARKIERUNGEN");
        return sb;
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        SqlBuilder sb = select();
        sb.where();
        sb.equal("MARKIERUNGEN", "ID", id);
        return sb.build();
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = select();
        sb.orderBy("MARKIERUNGEN", "S_ORDER");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return MapMarker.class;
    }
}
