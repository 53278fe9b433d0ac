package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

/**
 * Product subtype whose entity class identifies vehicle rows.
 */
public class Vehicle extends Product {

    @Override
    public Class getEntityClass() {
        return Vehicle.class;
    }

}
