/*
 * Turns loaded items into their ids, in list order, or picks out the favourites among them.
 */
package de.teldatix.android.eyeguidecf.core.data.model.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on loaded items.
 */
public final class QueryResults {
    private QueryResults() {
    }

    public static List<String> toIds(List<Item> items) {
        List<String> ids = new ArrayList<String>();
        for (Item item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** The items that are favourites. */
    public static List<Item> matching(List<Item> items) {
        List<Item> result = new ArrayList<Item>();
        for (Item item : items) {
            // An item that is not a BaseEntity2 is never kept, whatever its favourite state.
            if (item instanceof BaseEntity2 && ((BaseEntity2) item).isFavorite()) {
                result.add(item);
            }
        }
        return result;
    }
}
