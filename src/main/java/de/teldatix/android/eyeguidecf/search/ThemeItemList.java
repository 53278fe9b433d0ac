/*
 * Lists vehicles matching the query string given at construction. They appear in one section of a
 * SectionedSortAdapter, sorted by the requested order, and the request is built from that query
 * alone. A Vehicle opens the page URI for its id, other items open nothing, and the alpha filter
 * is never offered.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleSearchQuery;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public class ThemeItemList extends InnovationController {

    public ThemeItemList(String query, Uri uri, ViewHost host) {
        super(query, false, uri, host);
    }

    @Override
    protected SearchFlag createRequest(Choice userFilter, SortOrder sortOrder,
            String regex) throws Exception {
        // Returning this adapter where a SearchFlag is declared compiles only because
        // SectionedSortAdapter is assignable to SearchFlag.
        final SectionedSortAdapter list = new SectionedSortAdapter(
                true);
        list.addSection(new VehicleSearchQuery(query),
                sortOrder, true, this);
        return list;
    }

    @Override
    public boolean supportsAlphaFilter() {
        return false;
    }

    @Override
    public Class getItemClass() {
        return Vehicle.class;
    }

    @Override
    public Uri getItemUri(Item item) {
        if(item instanceof Vehicle)
            return UriFactory.pageUriById(item.getId());
        return null;
    }
}
