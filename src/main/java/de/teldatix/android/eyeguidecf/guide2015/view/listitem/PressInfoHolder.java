/*
 * Binds a PressInfosEntity to the shared logo row, taking its logo file from the press directory
 * by logo file name, its title as the text, and its subtitle as the info line.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

/**
 * List row for a press info: logo, title and subtitle.
 */
public final class PressInfoHolder extends LogoItemHolder {

    PressInfoHolder(View view) {
        // list_item_press_info is the product row's layout
        super(view, 10, R.id.list_item_product_logo, R.id.list_item_product_text, R.id.list_item_product_info);
    }

    @Override
    protected File getFile(Item item) {
        // This class keeps the base showNoFile, so a null file hides the logo.
        return StorageManager.INSTANCE.getPressDir(((PressInfosEntity) item).getLogoFileName());
    }

    @Override
    String titleOf(Item item) {
        return ((PressInfosEntity) item).getTitle();
    }

    @Override
    String infoOf(Item item) {
        return ((PressInfosEntity) item).getSubtitle();
    }
}
