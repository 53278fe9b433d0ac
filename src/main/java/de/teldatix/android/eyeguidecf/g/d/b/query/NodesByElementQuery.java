/*
 * Lists the KNOTEN rows whose KARTENELEMENT_ID equals the given element id, using the column set
 * chosen by content kind. Lookup by id is not supported and throws UnsupportedOperationException.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class NodesByElementQuery extends NodeQuery {

    final String elementId;

    public NodesByElementQuery(String elementId) {
        super();
        this.elementId = elementId;
    }

    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = newNodeQuery(contentKind);
        selectBuilder.isEqual("KNOTEN", "KARTENELEMENT_ID", elementId);
        return selectBuilder.build();
    }
}
