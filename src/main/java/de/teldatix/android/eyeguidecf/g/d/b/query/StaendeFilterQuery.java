/*
 * Lists the stands whose ID occurs in the filter item's table. The ID is read from that table's id
 * column, on rows where its key column equals the filter's key value, as a nested IN subquery
 * under the base STAENDE select.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class StaendeFilterQuery
    extends StaendeQuery
{
    final BaseItem filter;

    public StaendeFilterQuery(BaseItem filter) {
        super();
        this.filter = filter;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = buildBaseQuery();
        sb.where();
        sb.raw(CursorHelper.qualify("STAENDE", "ID"));
        sb.in();
        sb.raw("(");
        sb.select(CursorHelper.qualify(filter.getTableName(), filter.getIdColumn()));
        sb.from(filter.getTableName());
        sb.where();
        // filter must be non-null here; the inherited queryById does not use it.
        sb.equal(filter.getTableName(), filter.getKeyColumn(), filter.getKeyValue());
        sb.raw(")");
        return sb.build();
    }


}
