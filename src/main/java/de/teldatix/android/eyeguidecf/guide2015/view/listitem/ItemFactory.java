/*
 * Contract for turning list items into row holders: a view type for each item, a layout for each
 * type, binding into a possibly recycled view, and a hook called for each bound row.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public interface ItemFactory {

  interface OnItemBoundListener {
    /**
     * BaseItemFactory calls this after the holder is created and before it is bound.
     */
    void onItemBound(BaseItemView virtualView, View holderView, Item item);
  }

  int getViewTypeCount();

  int getLayoutRes(final int type);

  /**
   * BaseItemFactory treats -1 as an unknown item type and throws.
   */
  int getViewTypeFor(Item item);

  BaseItemView bindItem(Item item, View view, ViewGroup parent);

  void setOnItemBoundListener(OnItemBoundListener listener);

  boolean isSelectableType(int viewType);
}
