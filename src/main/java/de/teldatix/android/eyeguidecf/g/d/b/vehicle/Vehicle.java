/*
 * Product subtype for vehicles that names FAHRZEUGE_STAENDE_REL as its relation table, keyed by
 * FAHRZEUG_ID, and reports Vehicle as its entity class.
 */
package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

public class Vehicle extends Product {

    @Override
    public Class getEntityClass() {
        return Vehicle.class;
    }

    @Override
    public String getRelationTable() {
        return "FAHRZEUGE_STAENDE_REL";
    }

    @Override
    public String getKeyColumn() {
        return "FAHRZEUG_ID";
    }

}
