package de.teldatix.android.eyeguidecf.g.d.b.query;

import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public final class StaendeByElementsQuery
    extends StaendeQuery
{
    final List<String> elementIds;

    /**
     * The id list is used as given, without a copy.
     */
    public StaendeByElementsQuery(List<String> elementIds) {
        super();
        this.elementIds = elementIds;
    }

    /**
     * queryById is inherited and does not apply the element filter.
     */
    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // stände zu Elementen extrahieren Bsp.:
        // SELECT * FROM STAENDE WHERE ID IN ( SELECT STAND_ID FROM STAENDE_KARTENELEMENTE_REL WHERE KARTENELEMENT_ID IN (<list of ids separated by comma>) )
        SqlBuilder sb = buildBaseQuery();
        sb.where();
        sb.raw(CursorHelper.qualify("STAENDE", "ID"));
        sb.in();
        sb.raw("(");
        sb.select(CursorHelper.qualify("STAENDE_KARTENELEMENTE_REL", "STAND_ID"));
        sb.from("STAENDE_KARTENELEMENTE_REL");
        sb.where();
        // equal is given the whole list here, which produces the IN list shown above.
        sb.equal("STAENDE_KARTENELEMENTE_REL", "KARTENELEMENT_ID", elementIds);
        sb.raw(")");
        return sb.build();
    }
}
