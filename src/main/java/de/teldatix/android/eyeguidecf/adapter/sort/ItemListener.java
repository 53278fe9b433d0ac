package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;

import java.util.List;

/**
 * Follows the loading of a sorted request: each group as it is loaded, then all groups before they
 * are sorted, then the finished list of rows.
 */
public interface ItemListener {

    /**
     * A group's items were loaded from its source. The list is the group's own, so removing items
     * from it removes them from the result.
     */
    void onGroupLoaded(ItemFactory source, List<Item> items);

    /**
     * All rows of the result, section headers included, in the order the list shows them.
     */
    void onSorted(List<Item> items);

    /**
     * All groups are loaded; their sort order, flag and section option may still be changed here.
     */
    void onGroupsUpdated(List<SearchGroup> groups);
}
