/*
 * Runs a text search over vehicles on top of ProductQuery. The constructor passes the search text
 * with false as the second argument, getTableName points the search at FAHRZEUGE, and fromCursor
 * turns each hit into a Vehicle.
 */
package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductQuery;

public class VehicleSearchQuery extends ProductQuery {

    public VehicleSearchQuery(String searchText) {
        super(searchText, false);
    }

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        Product result;

        // As in the other vehicle queries, LIST rows are filled with populateList and every other
        // kind with populate.
        if (kind == ContentKind.LIST) {
            result = new Vehicle();
            result.populateList(cursor);
        } else {
            result = new Vehicle();
            result.populate(cursor);
        }

        return result;
    }

    @Override
    public Class getItemClass() {
        return Vehicle.class;
    }

    @Override
    public String getTableName() {
        return "FAHRZEUGE";
    }
}
