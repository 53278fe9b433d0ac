/*
 * Gives the node query two forms. One is the whole KNOTEN table with the columns getColumns picks
 * for the content kind. The other is, for one id, the parent's newNodeQuery narrowed by an ID
 * equality.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads every node of the path graph, or one by id.
 */
public class NodesQuery extends NodeQuery {
    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        SqlBuilder sb = newNodeQuery(contentKind);
        sb.equal("KNOTEN", "ID", id);
        return sb.build();
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        // Built from a fresh SqlBuilder rather than newNodeQuery, so the statement has no WHERE
        // clause.
        SqlBuilder sb = new SqlBuilder();
        sb.select(getColumns(contentKind));
        sb.from("KNOTEN");
        return sb.build();
    }
}
