package de.teldatix.android.eyeguidecf.adapter;

import android.widget.ListAdapter;

/**
 * Interface to implement when the adapter gets editable
 *
 */
public interface EditableListAdapter extends ListAdapter {

    /**
     * Gets called before dragging starts
     */
    void startEditMode(ItemTouchListener listener);

    /**
     * Swaps items at index1 and index2
     */
    boolean swapItems(int index1, int index2);

    /**
     * Stops item/list editing
     */
    void stopEditMode();

}
