/*
 * Lists the map elements attached to a set of stand ids through STAENDE_KARTENELEMENTE_REL. It
 * passes a null map id and inherits type -1, so buildBaseQuery writes WHERE with an empty filter,
 * and the IN condition follows WHERE directly without an AND. The single-id constructor wraps its
 * argument in a one-element list.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

import java.util.Collections;
import java.util.List;

public class StandsByIdsQuery extends MapElementQuery {

    final List<String> standIds;

    public StandsByIdsQuery(List<String> standIds) {
        super((String) null);
        this.standIds = standIds;
    }

    public StandsByIdsQuery(String standId) {
        this(Collections.singletonList(standId));
    }


    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = buildBaseQuery();
        selectBuilder.append(CursorHelper.qualifiedColumn("KARTENELEMENTE", "ID"));
        selectBuilder.in();
        selectBuilder.append("(");
        selectBuilder.selectColumns("KARTENELEMENT_ID");
        selectBuilder.from("STAENDE_KARTENELEMENTE_REL");
        selectBuilder.where();

        // Every id in standIds goes into one IN list on STAND_ID.
        selectBuilder.isIn("STAENDE_KARTENELEMENTE_REL", "STAND_ID", standIds);

        selectBuilder.append(")");
        return selectBuilder.build();
    }
}
