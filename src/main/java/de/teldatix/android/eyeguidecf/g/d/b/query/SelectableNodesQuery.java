/*
 * Lists KNOTEN rows that have no KARTENELEMENT_ID or whose TYPE is 94, 95, 96, 97, 98 or 99. The
 * alternatives are chained with OR directly after WHERE, without parentheses, so any further
 * condition appended here would need its own grouping. Lookup by id throws
 * UnsupportedOperationException.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class SelectableNodesQuery extends NodeQuery {

    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = newNodeQuery(contentKind);

        // Nodes without a map element qualify regardless of their type.
        selectBuilder.isNull("KNOTEN", "KARTENELEMENT_ID");
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(96));
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(98));
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(99));
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(97));
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(95));
        selectBuilder.or();
        selectBuilder.isEqual("KNOTEN", "TYPE", Integer.toString(94));

        return selectBuilder.build();
    }
}
