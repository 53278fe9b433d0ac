/*
 * Holds one group of a list request: where its items come from and how they are ordered and
 * sectioned. SearchFlag reads the source to load the items, stores them with setItems, and then
 * sorts that same list in place. Before sorting, the listeners get onGroupsUpdated, so changes
 * made there through setSortOrder, setFlag or setCategoryOption still decide how the group is
 * sorted and split into sections.
 */
package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;

import java.util.ArrayList;

/**
 * One section of a request: its source, sort order, flag (see SearchFlag), listener and section
 * provider, and the items once they are loaded.
 */
public class SearchGroup {
    private final ItemFactory source;
    private SortOrder sortOrder;
    private Integer flag;
    private final ItemListener listener;
    private SectionProvider sectionProvider;
    /**
     * Starts as an empty list, so getItems never returns null before loading. Loading replaces it
     * with the source's list, or with a new empty list when the source gives null.
     */
    private ArrayList<Item> items = new ArrayList<>();

    public SearchGroup(ItemFactory source, SortOrder sortOrder, Integer flag, ItemListener listener,
                       SectionProvider sectionProvider) {
        this.source = source;
        this.sortOrder = sortOrder;
        this.flag = flag;
        this.listener = listener;
        this.sectionProvider = sectionProvider;
    }

    public ItemFactory getSource() {
        return source;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public ItemListener getListener() {
        return listener;
    }

    public SectionProvider getSectionProvider() {
        return sectionProvider;
    }

    /**
     * The provider that sorts and sections the group in CUSTOM order.
     */
    public void setCategoryOption(SectionProvider option) {
        // Writes the same field that getSectionProvider returns. SearchFlag uses it in place of
        // the provider that the sort order would give.
        this.sectionProvider = option;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Package-private, so code outside the sort package can change the items only through the list
     * that getItems returns.
     */
    void setItems(ArrayList<Item> items) {
        this.items = items;
    }
}
