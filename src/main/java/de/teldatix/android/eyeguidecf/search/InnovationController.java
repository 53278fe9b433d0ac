/*
 * Lists one company's products, optionally narrowed to innovations or to non-innovations.
 * createRequest loads every product into one sorted section and registers this controller as the
 * section's listener. onGroupLoaded then removes, in place, each product whose company id differs
 * from query, and, when innovation is non-null, each product whose innovation flag differs from
 * it. getItemUri maps a product to its list URI, and the sort and group callbacks do nothing.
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
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.Iterator;
import java.util.List;

/**
 * The products of one company; with innovation given, only its innovations (true) or only its
 * other products (false).
 */
public class InnovationController extends BaseSearchRoute implements ItemListener {

    /** The company's id. */
    protected final String query;
    /**
     * Three states: null keeps all of the company's products, true only those flagged as
     * innovation, false only unflagged ones.
     */
    protected final Boolean innovation;

    public InnovationController(String companyId, Boolean innovation, Uri uri, ViewHost host) {
        super(uri, host);
        this.query = companyId;
        this.innovation = innovation;
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // Passing this as listener is what routes each loaded group through onGroupLoaded below.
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
    public void onGroupLoaded(ItemFactory source, List<Item> items) {
        // Only the products of this company are kept (other item classes stay as loaded).
        if (!Product.class.equals(source.getItemClass())) return;
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException; the caller's list itself is shortened.
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Product p = (Product) it.next();
            // E.g. with innovation true, a product of this company without FLAG_INNOVATION is
            // removed since true != false; with innovation null only the company check applies.
            if (!query.equals(p.getCompanyId())
                    || (innovation != null && innovation != p.hasFlag(Product.FLAG_INNOVATION))) {
                it.remove();
            }
        }
    }

    @Override
    public void onSorted(List<Item> items) {
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }
}
