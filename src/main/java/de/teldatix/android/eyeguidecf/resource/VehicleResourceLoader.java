/*
 * Loads the resources linked to one vehicle through FAHRZEUGE_RESSOURCEN_REL. The hook methods
 * give ResourceLoader its tables, columns, filter and sort, and the result rows are read into
 * Resource objects by the inherited parseRow.
 */
package de.teldatix.android.eyeguidecf.resource;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

public class VehicleResourceLoader extends ResourceLoader
{

    /**
     * Used only in addFilter, as the FAHRZEUG_ID value to match.
     */
    private final String vehicleId;

    public VehicleResourceLoader(String vehicleId)
    {
        super();
        this.vehicleId = vehicleId;
    }

    @Override
    protected void addFilter(SqlBuilder builder)
    {

        // Without this link condition, the two tables in FROM would pair every resource with every
        // relation row of the vehicle.
        builder.column("EXTERNE_RESSOURCEN", "ID");
        builder.append("=");
        builder.column("FAHRZEUGE_RESSOURCEN_REL", "RESSOURCE_ID");
        builder.join();
        builder.filter("FAHRZEUGE_RESSOURCEN_REL", "FAHRZEUG_ID", vehicleId);
    }

    @Override
    protected String[] getTables()
    {
        return new String[]{"EXTERNE_RESSOURCEN", "FAHRZEUGE_RESSOURCEN_REL"};
    }

    @Override
    protected String[] getColumns()
    {
        // The relation columns are fetched but are not read into the Resource.
        return new String[]{
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "NAME"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "GROESSE"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "THUMBNAIL"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "URL"),
                CursorHelper.qualify("FAHRZEUGE_RESSOURCEN_REL", "FAHRZEUG_ID"),
                CursorHelper.qualify("FAHRZEUGE_RESSOURCEN_REL", "S_ORDER")
        };
    }

    @Override
    protected void addOrder(SqlBuilder builder)
    {
        // Uses the relation's S_ORDER, so ordering is per vehicle.
        builder.orderBy("FAHRZEUGE_RESSOURCEN_REL", "S_ORDER");
    }
}
