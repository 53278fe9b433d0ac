/*
 * Binds a MapMarker to a search row: the label goes into the text view, and the icon is looked up
 * in the app's image cache by the marker's icon path.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

/**
 * List row for a map marker: the icon of its type and its label.
 */
public final class PoiSearchHolder extends BaseItemView {
    private final ImageView icon;
    private final TextView text;

    PoiSearchHolder(View view) {
        super(view, 15);
        icon = ViewFinder.findImageView(view, R.id.list_item_poi_search_icon);
        text = ViewFinder.findTextView(view, R.id.list_item_poi_search_text);
    }

    @Override
    public void bind(Item entity) {
        MapMarker marker = (MapMarker) entity;
        text.setText(marker.getLabel());
        Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(marker.getIconPath());
        // Both branches set the visibility, so a missing cache entry hides the icon instead of
        // leaving an earlier image or visibility in place.
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is already set in bind, so there is nothing more to bind here.
     */
    @Override
    protected void bindLogo(Item entity) {
    }
}
