/*
 * Binds a content node to a theme row: a logo from the themes directory of the storage manager,
 * the node's name and a mode image. The mode image is either a clickable favorite icon or a plain
 * right arrow. Which one shows depends on the node being favoritable and on the theme favorites
 * setting, and the choice is made only while reordering is off.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

import java.io.File;

public final class ThemeHolder extends FavoritableItemView {
    final ImageView logo;
    final TextView text;

    public ThemeHolder(View view) {
        super(view, 2);
        this.logo = ViewFinder.findImageView(view, R.id.list_item_theme_logo);
        this.text = ViewFinder.findTextView(view, R.id.list_item_theme_text);
    }

    private File getLogoFile(ContentNode theme) {
        String logo = theme.getLogo();
        return StorageManager.INSTANCE.getThemesDir(logo);
    }

    @Override
    public void bind(Item item) {
        ContentNode theme = (ContentNode) item;
        this.item = theme;
        // A null file hides the logo, and a file that cannot be set at once goes to loadImage.
        File logoFile = getLogoFile(theme);
        if (logoFile == null) {
            this.logo.setVisibility(8);
        } else if (!ItemIcons.setImageFromFile(logoFile, this.logo)) {
            loadImage(logoFile, theme);
        }
        this.text.setText(theme.getName());
        if (!isReorderEnabled()) {
            // The holder itself becomes the click listener, and the early return keeps the arrow
            // below from replacing the favorite icon.
            if (theme.isFavoritable() && AppSettings.isThemeFavoritesEnabled()) {
                this.favoritesVisible = true;
                ItemIcons.showIcon(getModeImage(), this.item, this.favoritesVisible);
                getModeImage().setOnClickListener(this);
                getModeImage().setClickable(true);
                return;
            }
            // The listener is cleared and clicks are turned off because the row may be reused
            // after showing a favoritable theme.
            getModeImage().setImageResource(R.drawable.arrow_right);
            getModeImage().setOnClickListener(null);
            getModeImage().setClickable(false);
        }
    }

    @Override
    protected void bindLogo(Item item) {
        ItemIcons.setImageFromFile(getLogoFile((ContentNode) item), this.logo);
    }
}
