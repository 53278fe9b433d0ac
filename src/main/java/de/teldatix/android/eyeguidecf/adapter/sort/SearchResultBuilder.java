package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;

import java.util.List;

/**
 * A request of several sources that share one listener. Each source becomes a flat group in its
 * own order; the listener sets each group's order and flag once all are loaded.
 */
public class SearchResultBuilder extends SectionedSortAdapter {
    private final ItemListener listener;

    public SearchResultBuilder(boolean useHeaders, ItemListener listener) {
        super(useHeaders);
        this.listener = listener;
    }

    /**
     * Adds a source as a group; a null source adds nothing.
     */
    public SearchResultBuilder addFactory(ItemFactory factory) {
        if (factory != null) {
            groups.add(new SearchGroup(factory, SortOrder.NONE, DEFAULT, listener, null));
            itemClasses.add(factory.getItemClass());
        }
        return this;
    }

    @Override
    protected void notifySorted(SortResult result) {
        if (listener != null) {
            listener.onSorted(result.items);
        }
    }

    @Override
    protected void notifyGroups(List<SearchGroup> groups) {
        if (listener != null) {
            listener.onGroupsUpdated(groups);
        }
    }
}
