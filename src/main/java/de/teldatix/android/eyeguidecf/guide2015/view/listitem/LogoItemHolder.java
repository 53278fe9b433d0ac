package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

import java.io.File;

/**
 * List row with a picture, a title and an info line that is hidden while empty (products,
 * persons, press infos).
 */
abstract class LogoItemHolder extends FavoritableItemView {
    private final ImageView logo;
    private final TextView text;
    private final TextView info;

    LogoItemHolder(View view, int viewType, int logoId, int textId, int infoId) {
        super(view, viewType);
        logo = ViewFinder.findImageView(view, logoId);
        text = ViewFinder.findTextView(view, textId);
        info = ViewFinder.findTextView(view, infoId);
    }

    /**
     * The picture file of the row's item, or null when it has none.
     */
    protected abstract File getFile(Item item);

    abstract String titleOf(Item item);

    abstract String infoOf(Item item);

    /**
     * Without a picture file the picture is hidden.
     */
    void showNoFile(ImageView logo) {
        logo.setVisibility(View.GONE);
    }

    @Override
    public void bind(Item entity) {
        item = (BaseEntity2) entity;
        File file = getFile(entity);
        if (file == null) {
            showNoFile(logo);
        } else if (!ItemIcons.setImageFromFile(file, logo)) {
            loadImage(file, entity);
        }
        if (!isReorderEnabled()) {
            updateModeImage();
        }
        text.setText(titleOf(entity));
        ItemIcons.setTextOrHide(infoOf(entity), info);
    }

    @Override
    protected void bindLogo(Item entity) {
        ItemIcons.setImageFromFile(getFile(entity), logo);
    }
}
