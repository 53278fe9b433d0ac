/*
 * Lists KNOTEN rows of one TYPE ordered by NAME. It overrides both getColumns and createEntity so
 * that every content kind, LIST included, selects the detail columns and loads with loadWithName.
 * That keeps NAME available for the ORDER BY and the loader. Lookup by id throws
 * UnsupportedOperationException.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class NodesByTypeQuery extends NodeQuery {

    final int nodeType;

    public NodesByTypeQuery(int nodeType) {
        super();
        this.nodeType = nodeType;
    }

    @Override
    protected Item createEntity(ContentKind contentKind, Cursor cursor) {
        MapNode mapNode = new MapNode();
        mapNode.loadWithName(cursor);
        return mapNode;
    }

    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getColumns(ContentKind contentKind) {
        return detailColumns;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = newNodeQuery(contentKind);
        // TYPE is compared as a decimal string, e.g. 99 becomes "99".
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(nodeType));
        selectBuilder.orderBy("KNOTEN", "NAME");
        return selectBuilder.build();
    }
}
