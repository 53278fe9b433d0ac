package de.teldatix.android.eyeguidecf.data.db.loader.product;

import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;

/**
 * Loads the products in their order, or one by id.
 */
public class ProductFactory extends ProductLoader {
}
