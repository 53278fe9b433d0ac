/*
 * Loads vehicles through ProductLoader from the FAHRZEUGE table and builds a Vehicle for each
 * cursor row.
 */
package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;

public class VehicleLoader extends ProductLoader {

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        Product result;
        
        // Both branches build a Vehicle and differ only in the fill: populateList for LIST rows,
        // populate for every other kind.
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
