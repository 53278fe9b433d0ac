/*
 * Row holder with an optional mode image that shows a favorite-state icon, a plain arrow or a drag
 * handle. enableReorder turns the image into a drag handle whose touch-down goes to an
 * ItemTouchListener. Otherwise updateModeImage, which needs item set first, shows the favorite
 * icon from ItemIcons and makes it clickable. Clicking it re-reads the favorite state from
 * AppContext and redraws the icon.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.ItemTouchListener;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.ewes.R;

public abstract class FavoritableItemView extends BaseItemView implements View.OnClickListener {

  final int mediumPadding;
  final int smallPadding;
  final int largePadding;

  /**
   * Subclasses set this in bind. updateModeImage and onClick dereference it, so it must be
   * assigned before either runs.
   */
  protected BaseEntity2 item;
  private ItemTouchListener reorderListener;

  protected boolean favoritesVisible;
  private boolean reorderEnabled;

  protected final ImageView modeImage;

  protected FavoritableItemView(View v, int viewType) {
    super(v, viewType);

    // The mode image is optional in the layout, but a view with this id that is not an ImageView
    // is rejected at construction.
    View imageView = v.findViewById(R.id.static_ui_element_list_item_mode_image);
    if (imageView != null) {
      if (!(imageView instanceof ImageView)) {
        throw new RuntimeException("static_ui_element_listitem_mode_image must be an image view");
      }
      modeImage = (ImageView)imageView;
    } else {
      modeImage = null;
    }

    reorderListener = null;

    final Resources res = v.getResources();
    // Converts dp to pixels and truncates. At density 2.0, 10 dp gives 20 px; at 1.5, 5 dp gives 7
    // px (7.5 truncated).
    largePadding = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
    mediumPadding = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
    smallPadding = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
  }

  public boolean enableReorder(ItemTouchListener listener) {
    // Returns false without changing anything when the layout has no mode image or reorder is
    // already on.
    if (modeImage == null || reorderEnabled) {
      return false;
    }

    reorderListener = listener;

    modeImage.setVisibility(View.VISIBLE);
    modeImage.setImageResource(R.drawable.ic_fav_reorder);
    // Click handling is removed so the touch listener alone drives the handle.
    modeImage.setOnClickListener(null);
    modeImage.setClickable(false);
    modeImage.setOnTouchListener(new ReorderTouchListener(this, listener));

    reorderEnabled = true;
    return true;
  }

  /**
   * Only clears the flag and the touch listener; the drag-handle icon stays until the next
   * updateModeImage. Always returns false.
   */
  public boolean disableReorder() {
    reorderEnabled = false;
    if (modeImage != null) {
      modeImage.setOnTouchListener(null);
    }
    return false;
  }

  boolean isFavoritesInListEnabled() {
    // Read from the main config on every call, unlike the cached logo setting in BaseItemView.
    return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("favoritesInListEnabled", false);
  }

  protected final ImageView getModeImage() {
    return modeImage;
  }

  protected final boolean isReorderEnabled() {
    return reorderEnabled;
  }

  protected void updateModeImage() {
    // Favorite icons are visible only if the config allows them and the item is selectable.
    favoritesVisible = isFavoritesInListEnabled() && item.isSelectable();

    // Requires the layout to have a mode image, because both branches use getModeImage() without a
    // null check.
    if (showsModeImage() && item.isSelectable()) {
      ItemIcons.showIcon(getModeImage(), item, favoritesVisible);
      getModeImage().setOnClickListener(this);
      getModeImage().setClickable(true);
    } else {
      getModeImage().setImageResource(R.drawable.arrow_right);
      getModeImage().setOnClickListener(null);
      getModeImage().setClickable(false);
      getModeImage().setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks from any other view registered with this listener are ignored.
    if (!(v.equals(getModeImage()))) {
      return;
    }

    if (item.isSelectable()) {
      Integer newFavState = AppContext.getFavorites().getFavoriteState(item);
      updateIcon(item, newFavState);
    }
  }

  protected boolean showsModeImage() {
    return true;
  }

  protected void updateIcon(BaseEntity2 entity, Integer favoriteState) {
    // Uses the favoritesVisible value computed by the last updateModeImage.
    final int resId = ItemIcons.getIconRes(entity, favoriteState, favoritesVisible);
    getModeImage().setImageResource(resId);
  }
}
