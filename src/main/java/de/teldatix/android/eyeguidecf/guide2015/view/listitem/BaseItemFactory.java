/*
 * Turns list items into bound row holders. bindItem picks a view type, inflates a layout and
 * applies fonts only when no recycled view is passed, builds a holder through the subclass's
 * createHolder, lets the optional listener see it, and then binds the item. One LayoutInflater,
 * taken from the application context, is shared by every factory.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.util.FontUtils;

public abstract class BaseItemFactory implements ItemFactory {

  /**
   * Created lazily on the first inflate call and, being static, shared by all subclasses.
   */
  protected static LayoutInflater inflater;
  protected OnItemBoundListener listener = null;

  protected static View inflate(int layoutRes, ViewGroup parent) {
    if (inflater == null) {
      inflater = (LayoutInflater) EyeGuideCFApp.getInstance().getApplicationContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    }

    // attachToRoot is false, so parent only supplies layout params and the caller adds the view.
    return inflater.inflate(layoutRes, parent, false);
  }

  abstract protected BaseItemView createHolder(int viewType, View view);

  @Override
  public void setOnItemBoundListener(OnItemBoundListener listener) {
    this.listener = listener;
  }

  @Override
  public BaseItemView bindItem(Item item, View view, ViewGroup parent
  ) {
    final int viewType = getViewTypeFor(item);
    // getViewTypeFor returns -1 for an item class the factory cannot show.
    if (viewType == -1) {
      throw new RuntimeException("Undefined entity type " + item.getClass().toString());
    }

    View v = view;
    if (v == null) {
      final int layout = getLayoutRes(viewType);
      v = inflate(layout, parent);
      // Fonts are applied only to freshly inflated rows; a recycled view keeps the fonts it got
      // when it was first inflated.
      FontUtils.applyFont(v);
    }

    BaseItemView itemView = createHolder(viewType, v);
    if (itemView == null) {
      throw new RuntimeException("item is null probably Undefined entity type");
    }
    // The listener runs before bind, so bind can overwrite anything the listener sets on the
    // views.
    if (listener != null) {
      listener.onItemBound(itemView, v, item);
    }
    // A logo still loading for the item this holder showed before is not bound any more.
    itemView.logoItem = null;
    itemView.bind(item);
    return itemView;
  }
}
