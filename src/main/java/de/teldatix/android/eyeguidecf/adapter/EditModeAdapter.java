/*
 * Adapts SectionedAdapter for a sectioned list whose rows can be reordered by drag while an edit
 * mode is on. At construction, each item's key is mapped to its index, and getItemId reports that
 * index, so an item keeps its id after swapItems moves it. startEditMode and stopEditMode flip a
 * shared flag and force a rebind. The delegate's bind callback then turns reordering on or off for
 * favoritable rows, and touches reach the listener given to startEditMode only while the flag is
 * set.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.view.MotionEvent;
import android.view.View;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.guide2015.view.SectionDescriptor;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.FavoritableItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for favoritable item views
 *
 */
public class EditModeAdapter extends SectionedAdapter implements EditableListAdapter,
        ItemTouchListener, ItemFactory.OnItemBoundListener {

    /**
     * Filled once in the constructor and never updated by swapItems, so each value stays with its
     * item rather than with the item's current position.
     */
    private HashMap<String, Integer> positionsById;
    private ItemTouchListener touchListener;
    boolean editMode;

    public EditModeAdapter(ItemFactory actionEntryDelegate,
                           ArrayList<Item> items,
                           int viewTypeCount, SectionDescriptor[] sections,
                           Integer[] sectionStarts) {
        super(actionEntryDelegate, items, viewTypeCount, sections,
                sectionStarts);

        // Registering here makes every row bind call onItemBound, which is the only place edit
        // mode reaches the row views.
        rowDelegate.setOnItemBoundListener(this);

        positionsById = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            positionsById.put(keyOf(items.get(i)), i);
        }

        editMode = false;
    }

    private String keyOf(final Item item) {
        return item.getKey();
    }

    @Override
    public long getItemId(int position) {
        // The upper bound is the number of distinct keys in the map.
        if (position < 0 || position >= positionsById.size()) return -1;

        Item item = (Item) getItem(position);
        // Example: items A, B, C get ids 0, 1, 2; after swapItems(0, 2), position 0 holds C and
        // returns id 2.
        return positionsById.get(keyOf(item));
    }

    @Override
    public int getSectionForPosition(int position) {

        if (sectionStarts == null || sectionStarts.length <= 1
                || position < sectionStarts[0])
            return 0;

        // With starts {0, 5, 9}, position 7 satisfies 5 <= 7 < 9 and returns section 1.
        for (int i = 0; i < sectionStarts.length - 1; i++) {
            if (position >= sectionStarts[i]
                    && position < sectionStarts[i + 1])
                return i;
        }

        // Positions at or past the last start, such as 12 in that example, belong to the last
        // section, 2.
        return sectionStarts.length - 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private boolean hasEditTag(View row) {
        // A row that was never tagged reads as not in edit mode.
        Object editTag = row.getTag(R.id.list_item_edit_mode);

        return editTag != null && (boolean) editTag;
    }

    @Override
    public void startEditMode(final ItemTouchListener listener) {
        touchListener = listener;
        editMode = true;
        // Rebinding the visible rows lets onItemBound switch each favoritable row into reorder
        // mode.
        notifyDataSetChanged();
    }

    @Override
    public void stopEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void onItemTouch(final View favoritableItemRow, final MotionEvent event) {
        if (!editMode) {
            return;
        }

        // Reached only after startEditMode has stored a listener; stopEditMode keeps the
        // reference, but the flag check above stops forwarding.
        touchListener.onItemTouch(favoritableItemRow, event);
    }

    @Override
    public boolean swapItems(int index1, int index2) {
        // Both indexes are list positions; when the check below refuses, the list is left
        // unchanged and false is returned.
        Item item1 = items.get(index1);
        Item item2 = items.get(index2);

        // Do not allow Sections to be re-ordered
        if (!rowDelegate.isSelectableType(rowDelegate.getViewTypeFor(item1))
                || !rowDelegate.isSelectableType(rowDelegate.getViewTypeFor(item2))) {
            return false;
        }

        items.set(index1, item2);
        items.set(index2, item1);

        // The list redraws the two moved rows; their ids stay with them because positionsById is
        // not touched.
        notifyDataSetChanged();

        return true;
    }

    @Override
    public void onItemBound(final BaseItemView itemView, final View rowView, final Item item) {
        if (itemView instanceof FavoritableItemView) {
            // The tag on a recycled row records its current reorder state, so enableReorder or
            // disableReorder runs only when that state differs from editMode. The adapter passes
            // itself as the listener, so row touches go through the editMode check in onItemTouch.
            if (editMode && !hasEditTag(rowView)) {
                rowView.setTag(R.id.list_item_edit_mode, true);
                ((FavoritableItemView) itemView).enableReorder(this);
            } else if (!editMode && hasEditTag(rowView)) {
                rowView.setTag(R.id.list_item_edit_mode, false);
                ((FavoritableItemView) itemView).disableReorder();
            }
        }
    }
}
