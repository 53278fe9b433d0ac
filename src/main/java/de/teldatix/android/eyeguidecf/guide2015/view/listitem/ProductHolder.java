package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

import java.io.File;

/**
 * List row for a Product: its picture, name and company.
 */
public class ProductHolder extends FavoritableItemView {
    private final ImageView logo;
    private final TextView text;
    private final TextView info;

    public ProductHolder(View view) {
        super(view, 3);
        logo = ViewFinder.findImageView(view, R.id.list_item_product_logo);
        text = ViewFinder.findTextView(view, R.id.list_item_product_text);
        info = ViewFinder.findTextView(view, R.id.list_item_product_info);
    }

    /**
     * The picture file of the row's item, or null when it has none.
     */
    protected File getFile(Item item) {
        return StorageManager.INSTANCE.getProductDir(((Product) item).getPictureName());
    }

    @Override
    public void bind(Item entity) {
        Product product = (Product) entity;
        item = product;
        File file = getFile(product);
        if (file == null) {
            logo.setVisibility(View.GONE);
        } else if (!ItemIcons.setImageFromFile(file, logo)) {
            loadImage(file, entity);
        }
        if (!isReorderEnabled()) {
            updateModeImage();
        }
        text.setText(product.getName());
        ItemIcons.setTextOrHide(product.getRemoteSubtitle(), info);
    }

    @Override
    protected void bindLogo(Item entity) {
        ItemIcons.setImageFromFile(getFile(entity), logo);
    }
}
