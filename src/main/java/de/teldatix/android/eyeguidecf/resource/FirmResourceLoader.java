/*
 * Loads the resources linked to one firm through the FIRMEN_RESSOURCEN_REL relation table. It
 * supplies the tables, columns, filter and order that ResourceLoader.buildQuery assembles, and the
 * rows are parsed as plain Resource objects.
 */
package de.teldatix.android.eyeguidecf.resource;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

public class FirmResourceLoader extends ResourceLoader
{

    /**
     * Compared against FIRMEN_RESSOURCEN_REL.FIRMA_ID, so only relation rows for this firm select
     * resources.
     */
    private final String firmId;

    public FirmResourceLoader(String firmId)
    {
        super();
        this.firmId = firmId;
    }

    @Override
    protected void addFilter(SqlBuilder builder)
    {

        // Ties each relation row to its resource by ID before the firm filter narrows the relation
        // rows.
        builder.column("EXTERNE_RESSOURCEN", "ID");
        builder.append("=");
        builder.column("FIRMEN_RESSOURCEN_REL", "RESSOURCE_ID");
        builder.join();
        builder.filter("FIRMEN_RESSOURCEN_REL", "FIRMA_ID", firmId);

    }

    @Override
    protected String[] getTables()
    {
        return new String[]{"EXTERNE_RESSOURCEN", "FIRMEN_RESSOURCEN_REL"};
    }

    @Override
    protected String[] getColumns()
    {
        // FIRMA_ID and S_ORDER are selected along with the resource columns, although
        // Resource.fromCursor reads only the five EXTERNE_RESSOURCEN ones.
        return new String[]{
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "NAME"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "GROESSE"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "THUMBNAIL"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "URL"),
                CursorHelper.qualify("FIRMEN_RESSOURCEN_REL", "FIRMA_ID"),
                CursorHelper.qualify("FIRMEN_RESSOURCEN_REL", "S_ORDER")
        };
    }

    @Override
    protected void addOrder(SqlBuilder builder)
    {
        // Resources come back in the per-firm S_ORDER sequence stored on the relation rows.
        builder.orderBy("FIRMEN_RESSOURCEN_REL", "S_ORDER");
    }
}
