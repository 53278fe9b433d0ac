/*
 * Loads the resources attached to one product through PRODUKTE_RESSOURCEN_REL. It fills in the
 * four hooks of ResourceLoader, which assembles select, from, where, the filter and the order into
 * one statement and parses each row as a Resource.
 */
package de.teldatix.android.eyeguidecf.resource;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

public class ProductResourceLoader extends ResourceLoader
{

    /**
     * Value for the PRODUKT_ID condition; each loader instance serves exactly one product.
     */
    private final String productId;

    public ProductResourceLoader(String productId)
    {
        super();
        this.productId = productId;
    }

    @Override
    protected void addFilter(SqlBuilder builder)
    {

        // ID equals RESSOURCE_ID links each relation row to its resource, and the PRODUKT_ID
        // filter then keeps only this product's links.
        builder.column("EXTERNE_RESSOURCEN", "ID");
        builder.append("=");
        builder.column("PRODUKTE_RESSOURCEN_REL", "RESSOURCE_ID");
        builder.join();
        builder.filter("PRODUKTE_RESSOURCEN_REL", "PRODUKT_ID", productId);

    }

    @Override
    protected String[] getTables()
    {
        return new String[]{"EXTERNE_RESSOURCEN", "PRODUKTE_RESSOURCEN_REL"};
    }

    @Override
    protected String[] getColumns()
    {
        // Selecting PRODUKT_ID and S_ORDER does not change what Resource.fromCursor fills.
        return new String[]{
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "NAME"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "GROESSE"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "THUMBNAIL"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "URL"),
                CursorHelper.qualify("PRODUKTE_RESSOURCEN_REL", "PRODUKT_ID"),
                CursorHelper.qualify("PRODUKTE_RESSOURCEN_REL", "S_ORDER")
        };
    }

    @Override
    protected void addOrder(SqlBuilder builder)
    {
        // The order comes from the relation table, not from the resources themselves.
        builder.orderBy("PRODUKTE_RESSOURCEN_REL", "S_ORDER");
    }
}
