/*
 * Binds a Product to the logo row: the picture file comes from the product directory by picture
 * name, the name is the title, and the remote subtitle is the info line, which the base hides
 * while it is empty.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

import java.io.File;

/**
 * List row for a Product: its picture, name and company.
 */
public class ProductHolder extends LogoItemHolder {

    public ProductHolder(View view) {
        super(view, 3, R.id.list_item_product_logo, R.id.list_item_product_text, R.id.list_item_product_info);
    }

    @Override
    protected File getFile(Item item) {
        // Because showNoFile is not overridden, a null file makes the base hide the picture.
        return StorageManager.INSTANCE.getProductDir(((Product) item).getPictureName());
    }

    @Override
    String titleOf(Item item) {
        return ((Product) item).getName();
    }

    @Override
    String infoOf(Item item) {
        return ((Product) item).getRemoteSubtitle();
    }
}
