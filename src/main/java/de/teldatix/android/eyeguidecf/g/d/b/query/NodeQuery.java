/*
 * Base for queries over the KNOTEN table that produce MapNode items. newNodeQuery starts "SELECT
 * <columns> FROM KNOTEN WHERE" with the column set picked by getColumns, and each subclass appends
 * its condition. createEntity picks the matching loader, loadBase for LIST and loadWithName
 * otherwise, so what the cursor holds matches what the loader reads.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

public abstract class NodeQuery extends BaseQuery {

    /**
     * The eight columns that loadBase reads, plus KARTENELEMENT_ID; each is qualified with the
     * table name.
     */
    public static final String listColumns = CursorHelper.qualifiedColumn("KNOTEN", "ID") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "ORIGIN_X") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "ORIGIN_Y") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "X") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "Y") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "ORIGIN_MAP_ID") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "KARTENELEMENT_ID") + ","
            + CursorHelper.qualifiedColumn("KNOTEN", "TYPE");
    /**
     * Adds NAME, which loadWithName reads for non-LIST content.
     */
    public static final String detailColumns = listColumns + "," + CursorHelper.qualifiedColumn("KNOTEN", "NAME");

    protected NodeQuery() {
    }

    @Override
    public Class getEntityClass() {
        return MapNode.class;
    }

    @Override
    protected Item createEntity(ContentKind contentKind, Cursor cursor) {
        MapNode mapNode;
        if (contentKind == ContentKind.LIST) {
            mapNode = new MapNode();
            mapNode.loadBase(cursor);
        } else {
            mapNode = new MapNode();
            mapNode.loadWithName(cursor);
        }
        return mapNode;
    }

    protected SqlBuilder newNodeQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = new SqlBuilder();
        selectBuilder.selectColumns(getColumns(contentKind));
        selectBuilder.from("KNOTEN");
        // Ends at WHERE, so every caller must append a condition before building.
        selectBuilder.where();
        return selectBuilder;
    }

    protected String getColumns(ContentKind contentKind) {
        if (contentKind == ContentKind.LIST) {
            return NodeQuery.listColumns;
        } else {
            return NodeQuery.detailColumns;
        }
    }
}
