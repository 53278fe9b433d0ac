package de.teldatix.android.eyeguidecf.core.data.model.base;

import java.util.ArrayList;

/**
 * Runs a loader: all its items, or the first of them.
 */
public final class QueryExecutor {
    private QueryExecutor() {
    }

    public static ArrayList<Item> execute(ItemFactory query, ContentKind kind) {
        return query.loadItems(kind);
    }

    /** The first item, or null when there is none. */
    public static Item loadFirst(ItemFactory query, ContentKind kind) {
        ArrayList<Item> items = query.loadItems(kind);
        return items.isEmpty() ? null : items.get(0);
    }
}
