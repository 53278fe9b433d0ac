/*
 * Intersects two exhibitor loaders: it keeps the filter's results, in their own order, whose id
 * also appears among the theme loader's results.
 */
package de.teldatix.android.eyeguidecf.core.data.model.firm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryResults;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;

/**
 * The exhibitors a filter selects that also belong to a theme.
 */
public class FirmCell extends EntityFetcher {
    private final FirmItem filter;
    private final FirmQuery theme;

    public FirmCell(FirmItem filter, FirmQuery theme) {
        this.filter = filter;
        this.theme = theme;
    }

    @Override
    public boolean isFiltered() {
        return true;
    }

    @Override
    public ArrayList<Item> loadItems(ContentKind kind) {
        // The theme ids go into a hash set once, so each filter item is checked in constant time
        // and duplicate ids collapse. An empty theme result gives an empty list.
        Set<String> inTheme = new HashSet<String>(QueryResults.toIds(theme.loadItems(kind)));
        ArrayList<Item> result = new ArrayList<Item>();
        // Order comes from the filter loader; e.g. filter ids [7, 3, 9] against theme ids {9, 7}
        // give [7, 9].
        for (Item item : filter.loadItems(kind)) {
            if (inTheme.contains(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }
}
