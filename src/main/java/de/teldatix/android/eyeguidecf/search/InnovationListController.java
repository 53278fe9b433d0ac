/*
 * Lists all products in one section sorted by the chosen order and tracks a list view on resume.
 * It registers itself as the section's ItemListener with empty callbacks, so nothing is removed
 * here; subclasses override onGroupLoaded to filter the loaded products in place, as
 * InnovationHallController does. getItemUri maps a product to its list URI and anything else to
 * null.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

/**
 * All products, in one section.
 */
public class InnovationListController extends BaseSearchRoute implements ItemListener {

    public InnovationListController(Uri uri, ViewHost host) {
        super(uri, host);
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // this is passed as listener so that a subclass's onGroupLoaded takes effect without
        // changing createRequest.
        list.addSection(DetailLoaders.createLoader(Product.class), sortOrder, true, this);
        return list;
    }

    @Override
    public Class getItemClass() {
        return Product.class;
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof Product)
            return UriFactory.listUri(item.getId());
        return null;
    }

    @Override
    public void onResume() {
        // A subclass that overrides onResume, as InnovationHallController does, skips this
        // tracking.
        AnalyticsTracker.getInstance().trackListView(getItemClass());
    }

    @Override
    public void onGroupLoaded(ItemFactory source, List<Item> items) {
    }

    @Override
    public void onSorted(List<Item> items) {
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }
}
