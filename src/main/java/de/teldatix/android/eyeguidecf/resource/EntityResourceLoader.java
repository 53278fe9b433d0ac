/*
 * Builds the query that pairs each row of EXTERNE_RESSOURCEN with its row in the DownloadStore
 * table by equal ID, and turns each result row into an EntityResource. BaseQuery calls buildQuery
 * for the statement and parseRow once per cursor row. No filtered variant is built, because
 * buildFilteredQuery returns null whatever filter is given.
 */
package de.teldatix.android.eyeguidecf.resource;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.db.DownloadStore;

public class EntityResourceLoader extends BaseQuery
{


    /**
     * Lists the resource columns that Resource.fromCursor reads plus the two columns
     * EntityResource.fromCursor adds. ID comes only from EXTERNE_RESSOURCEN, and the join
     * condition makes it equal to the download table's ID.
     */
    public static final String COLUMNS = CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID") + "," +
            CursorHelper.qualify("EXTERNE_RESSOURCEN", "NAME") + "," +
            CursorHelper.qualify("EXTERNE_RESSOURCEN", "GROESSE") + "," +
            CursorHelper.qualify("EXTERNE_RESSOURCEN", "THUMBNAIL") + "," +
            CursorHelper.qualify("EXTERNE_RESSOURCEN", "URL") + "," +
            CursorHelper.qualify(DownloadStore.getTableName(), "ENTITY_ID") + "," +
            CursorHelper.qualify(DownloadStore.getTableName(), "ENTITY_TYPE");

    public EntityResourceLoader()
    {
        super();
    }

    @Override
    public Class getItemClass()
    {
        return EntityResource.class;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind)
    {
        SqlBuilder builder = new SqlBuilder();
        builder.select(COLUMNS);
        // Both tables are listed in FROM and linked only by the WHERE condition below, so a
        // resource without a matching download-store row yields no result row.
        builder.from("EXTERNE_RESSOURCEN, " + DownloadStore.getTableName());
        builder.where();
        builder.append(CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID"));
        builder.append("=");
        builder.append(CursorHelper.qualify(DownloadStore.getTableName(), "ID"));
        return builder.build();
    }

    @Override
    protected Item parseRow(ContentKind kind, Cursor cursor)
    {
        // A new EntityResource is made for each row, so parsed items never share state.
        return new EntityResource().fromCursor(cursor);
    }

    @Override
    protected SqlStatement buildFilteredQuery(ContentKind contentKind, String filter)
    {
        return null;
    }
}
