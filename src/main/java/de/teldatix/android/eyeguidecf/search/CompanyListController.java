/*
 * Lists every press info in a single draggable section in custom order, shown by InfoAdapter.
 * CUSTOM is both the initial and the only sort mode. Each press info opens through a data URI, and
 * each resume records a list view of the item class.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.adapter.sections.InfoAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * All press infos, in the order of the search results' press tab.
 */
class CompanyListController extends BaseSearchRoute {

    public CompanyListController(Uri uri, ViewHost host) {
        super(uri, host, SortOrder.CUSTOM);
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // No listener, so unlike CompanyController nothing filters the loaded group.
        list.addSection(DetailLoaders.createLoader(PressInfosEntity.class), SortOrder.CUSTOM,
                SearchFlag.DRAGGABLE, null, new InfoAdapter());
        return list;
    }

    @Override
    public SortOrder[] getSortModes() {
        // With one mode only, the user cannot switch the order.
        return new SortOrder[] { SortOrder.CUSTOM };
    }

    @Override
    public Class getItemClass() {
        return PressInfosEntity.class;
    }

    @Override
    public Uri getItemUri(Item item) {
        // Items of any other type get no URI.
        if (item instanceof PressInfosEntity)
            return UriFactory.dataUri(item.getId());
        return null;
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance().trackListView(getItemClass());
    }
}
