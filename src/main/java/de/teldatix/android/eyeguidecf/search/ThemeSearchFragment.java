/*
 * Lists all vehicles through VehicleLoader, or, when the user filter has terms, the vehicles from
 * that filter's factory. Results appear in a single section sorted by the requested order.
 * Selecting a Vehicle opens its page by id, any other item gives a null URI, and alpha filtering
 * is never offered.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleLoader;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public class ThemeSearchFragment extends InnovationListController {

    public ThemeSearchFragment(Uri uri,
            ViewHost listener) {
        super(uri, listener);
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice userFilter, SortOrder sortOrder,
            String regex) throws Exception {
        final SectionedSortAdapter list = new SectionedSortAdapter(false);
        // The default loader is used for a null filter as well as for a filter with no terms.
        if(Choice.isNullOrEmpty(userFilter))
            list.addSection(new VehicleLoader(),
                    sortOrder, true, this);
        else list.addSection(
                userFilter.getFactory(Vehicle.class),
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
