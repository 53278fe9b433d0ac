/*
 * Binds a brand to a list row. The logo file comes from the brand directory of the storage
 * manager. When that lookup returns null, the logo is hidden and the first letter of the sort
 * order can stand in as a placeholder. A file that cannot be set at once is passed to loadImage,
 * and bindLogo sets the same file into the logo view again.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

public final class BrandHolder extends FavoritableItemView {
    private final ImageView logo;
    private final TextView text;
    private final TextView info;
    private final TextView placeholder;

    BrandHolder(View view) {
        super(view, 0);
        this.logo = (ImageView) view.findViewById(R.id.list_item_brand_logo);
        this.text = (TextView) view.findViewById(R.id.list_item_brand_text);
        this.info = (TextView) view.findViewById(R.id.list_item_brand_info);
        this.placeholder = (TextView) view.findViewById(R.id.list_item_brand_placeholder);
    }

    /**
     * Maps the brand's logo name to a file through the storage manager. A null result means there
     * is nothing to show, and bind then hides the logo.
     */
    private File getLogoFile(Brand brand) {
        String logo = brand.getLogo();
        return StorageManager.INSTANCE.getBrandDir(logo);
    }

    @Override
    public void bind(Item item) {
        Brand brand = (Brand) item;
        // Stored in the inherited item field so that a reused holder refers to the brand now bound
        // rather than the one shown before.
        this.item = brand;
        File logoFile = getLogoFile(brand);
        if (logoFile == null) {
            // 8 is View.GONE, so the logo gives up its space; the 0 used further down is
            // View.VISIBLE.
            this.logo.setVisibility(8);
            String sortOrder = brand.getSortOrder();
            // The placeholder needs both the setting and a non-empty sort order, and the non-empty
            // check keeps substring(0, 1) in range; a sort order of "Optik" shows "O".
            if (AppSettings.isLogoPlaceholderEnabled() && !TextUtils.isEmpty(sortOrder)) {
                this.placeholder.setVisibility(0);
                this.placeholder.setText(brand.getSortOrder().substring(0, 1));
            } else {
                this.placeholder.setVisibility(8);
            }
        } else if (!ItemIcons.setImageFromFile(logoFile, this.logo)) {
            this.placeholder.setVisibility(8);
            loadImage(logoFile, item);
        } else {
            this.placeholder.setVisibility(8);
            this.logo.setVisibility(0);
        }
        // While rows are being reordered, the mode image is left as it is.
        if (!isReorderEnabled()) {
            updateModeImage();
        }
        this.text.setText(brand.getName());
        ItemIcons.setTextOrHide(brand.getDescription(), this.info);
    }

    @Override
    protected void bindLogo(Item item) {
        ItemIcons.setImageFromFile(getLogoFile((Brand) item), this.logo);
    }
}
