package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

import java.io.File;

/**
 * List row for a press info: logo, title and subtitle.
 */
public final class PressInfoHolder extends FavoritableItemView {
    private final ImageView logo;
    private final TextView text;
    private final TextView info;

    PressInfoHolder(View view) {
        super(view, 10);
        logo = ViewFinder.findImageView(view, R.id.list_item_press_info_logo);
        text = ViewFinder.findTextView(view, R.id.list_item_press_info_text);
        info = ViewFinder.findTextView(view, R.id.list_item_press_info_info);
    }

    private static File logoOf(PressInfosEntity info) {
        return StorageManager.INSTANCE.getPressDir(info.getLogoFileName());
    }

    @Override
    public void bind(Item entity) {
        PressInfosEntity press = (PressInfosEntity) entity;
        item = press;
        File file = logoOf(press);
        if (file == null) {
            logo.setVisibility(View.GONE);
        } else if (!ItemIcons.setImageFromFile(file, logo)) {
            loadImage(file, entity);
        }
        if (!isReorderEnabled()) {
            updateModeImage();
        }
        text.setText(press.getTitle());
        ItemIcons.setTextOrHide(press.getSubtitle(), info);
    }

    @Override
    protected void bindLogo(Item entity) {
        ItemIcons.setImageFromFile(logoOf((PressInfosEntity) entity), logo);
    }
}
