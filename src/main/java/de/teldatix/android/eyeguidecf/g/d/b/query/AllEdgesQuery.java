/*
 * Reads rows of KANTEN as PathEdge objects for the BaseQuery machinery. buildQuery covers the
 * whole table with no filter, buildSelectById covers one row, and createItem turns each cursor row
 * into an edge.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads every edge of the path graph.
 */
public class AllEdgesQuery extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        // load returns the edge itself, so it can be chained straight after the constructor.
        return new PathEdge().load(cursor);
    }

    @Override
    protected SqlStatement buildSelectById(ContentKind kind, String id) {
        return selectById("KANTEN", id);
    }

    @Override
    protected SqlStatement buildQuery(ContentKind kind) {
        return selectAllFrom("KANTEN").build();
    }

    @Override
    public Class getItemClass() {
        return PathEdge.class;
    }
}
