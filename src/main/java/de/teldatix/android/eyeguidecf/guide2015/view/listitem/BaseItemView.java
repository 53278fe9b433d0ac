/*
 * Base for row holders. It keeps the row view and its view type, lazily caches two settings per
 * holder, and offers loadImage, which asks the app image cache for a file and calls the subclass's
 * bindLogo once it is ready. logoItem ties each pending load to the item it was started for, so a
 * load that finishes after the holder is rebound does nothing.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.util.Preferences;

import java.io.File;

public abstract class BaseItemView {

  protected int viewType;
  protected final View view;
  private Boolean logoInListCache = null;
  protected Integer iconSize = null;
  /**
   * Package-private so BaseItemFactory can clear it before each bind; BindRunnable compares it by
   * identity.
   */
  Item logoItem = null;

  protected BaseItemView(View v, int viewType) {
    this.view = v;
    this.viewType = viewType;
  }

  public final View getView() {
    return this.view;
  }

  /**
   * Reads AppSettings.getPremiumListColor() once and caches it; a subclass can set iconSize back
   * to null to force a fresh read.
   */
  protected int getIconSize() {
    if (iconSize == null) {
      iconSize = AppSettings.getPremiumListColor();
    }
    return iconSize;
  }

  protected final boolean isLogoInListEnabled() {
    if (logoInListCache == null) {
      Preferences cfg = EyeGuideCFApp.getInstance().getMainConfig();
      // A missing config yields false. The result is computed once per holder and is not refreshed
      // if the setting changes later.
      logoInListCache = (cfg != null && (Boolean)cfg.getValue("logoInListEnabled", Boolean.FALSE));
    }
    return logoInListCache;
  }

  public abstract void bind(Item entity);

  protected abstract void bindLogo(Item entity);

  private final class BindRunnable implements Runnable {

    final Item item;
    final BaseItemView holder;

    public BindRunnable(BaseItemView holder, Item item) {
      this.item = item;
      this.holder = holder;
    }

    @Override
    public void run() {
      // This is a reference comparison: if the holder was rebound to another item, or its logoItem
      // was cleared, the finished load is dropped.
      if (holder.logoItem != item) {
        return;
      }
      holder.bindLogo(item);
    }
  }

  /**
   * bindLogo runs once the cache has loaded the file, and it receives the item passed here,
   * unless a later loadImage call on this holder has replaced that item.
   */
  protected final void loadImage(File image, Item item) {
    this.logoItem = item;
    EyeGuideCFApp.getInstance().getImageCache().loadAsync(image, new BindRunnable(this, item));
  }
}
