/*
 * Shows the press infos of one company. It loads the same single press info section as
 * CompanyListController but registers itself as the section's listener. onGroupLoaded then removes
 * every item whose company id differs from companyId. It also overrides onResume with an empty
 * body, so no list view is tracked.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.adapter.sections.InfoAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;

import java.util.Iterator;
import java.util.List;

/**
 * The press infos of one company.
 */
class CompanyController extends CompanyListController implements ItemListener {

    private final String companyId;

    public CompanyController(String companyId, Uri uri, ViewHost host) {
        super(uri, host);
        this.companyId = companyId;
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // Passing this as listener makes the section call onGroupLoaded, where the filtering
        // happens.
        list.addSection(DetailLoaders.createLoader(PressInfosEntity.class), SortOrder.CUSTOM,
                SearchFlag.DRAGGABLE, this, new InfoAdapter());
        return list;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onGroupLoaded(ItemFactory source, List<Item> items) {
        // Removes through the iterator, so the loaded list is changed in place while it is walked.
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            // Every item must be a PressInfosEntity, or the cast throws; an item with a null
            // company id is removed.
            if (!companyId.equals(((PressInfosEntity) it.next()).getCompanyId())) {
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
