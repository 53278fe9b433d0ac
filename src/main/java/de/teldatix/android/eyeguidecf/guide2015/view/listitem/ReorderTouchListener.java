/*
 * Touch listener for the drag handle of a reorderable row. It reports each touch-down to an
 * ItemTouchListener together with the whole row view, not the handle.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.MotionEvent;
import android.view.View;

import de.teldatix.android.eyeguidecf.adapter.ItemTouchListener;

class ReorderTouchListener implements View.OnTouchListener {

  final FavoritableItemView holder;
  final ItemTouchListener listener;

  ReorderTouchListener(FavoritableItemView holder, ItemTouchListener listener) {
    this.holder = holder;
    this.listener = listener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      listener.onItemTouch(holder.getView(), event);
    }

    // Returns false so the event is not consumed and other handlers still see the rest of the
    // gesture.
    return false;
  }
}
