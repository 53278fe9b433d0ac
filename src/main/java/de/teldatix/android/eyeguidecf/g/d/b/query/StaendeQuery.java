/*
 * Loads stands from the STAENDE table, one Stand per cursor row. buildBaseQuery writes only SELECT
 * * FROM STAENDE, so queryAll returns every stand, and queryById or a subclass appends its own
 * WHERE.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class StaendeQuery
    extends BaseQuery
{
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        Stand s = new Stand();
        // loadFromCursor fills this Stand from the row and returns the same object.
        return s.loadFromCursor(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        SqlBuilder sb = buildBaseQuery();
        sb.where();
        sb.equal("STAENDE", "ID", id);
        return sb.build();
    }

    /**
     * Has no WHERE, so StaendeFilterQuery and StaendeByElementsQuery can append their subquery
     * condition after it.
     */
    SqlBuilder buildBaseQuery()
    {
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("STAENDE");
        return sb;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return buildBaseQuery().build();
    }

    @Override
    public Class getItemClass() {
        return Stand.class;
    }

}
