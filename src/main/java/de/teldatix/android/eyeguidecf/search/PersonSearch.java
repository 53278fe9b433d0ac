/*
 * Lists license entries from LicenseProvider in one section sorted by the chosen mode, with this
 * controller registered as the section's item listener. Resolving an entry's Uri also records an
 * analytics item view. Query, subtitle, filter, extra state and alpha filtering are all unused,
 * and every listener callback is empty.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

import org.json.JSONObject;

class PersonSearch extends BaseListController implements ItemListener {

    @SuppressWarnings("unchecked")
    @Override
    protected SectionedSortAdapter createRequest(Choice filterConfig, SortOrder sortMode, String alphaFilter) throws Exception {
        // A new adapter with a single section is built per request.
        SectionedSortAdapter adapter = new SectionedSortAdapter(false);
        LicenseProvider provider = new LicenseProvider();
        // Passing this registers onGroupLoaded, onSorted and onGroupsUpdated, which do nothing
        // here.
        adapter.addSection(provider, sortMode, true, this);
        return adapter;
    }

    @Override
    public String getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.search_text);
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof LicenseEntry) {
            LicenseEntry entry = (LicenseEntry) item;
            // Tracking is a side effect of resolving the Uri, so every getItemUri call for an
            // entry counts as a view; the cast requires LicenseEntry to be a BaseEntity, otherwise
            // it throws ClassCastException.
            AnalyticsTracker.getInstance().trackItemView((BaseEntity) entry);
            // Any item that is not a LicenseEntry yields null below and is not tracked.
            return UriFactory.licenseUri(entry);
        }
        return null;
    }

    @Override
    public String getQuery() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int getDefaultPosition() {
        return -1;
    }

    @Override
    protected Choice createDefaultFilter() {
        // No filter configuration exists for this list.
        return null;
    }

    @Override
    public Class getItemClass() {
        return LicenseEntry.class;
    }

    @Override
    protected boolean isAlphaSupported() {
        return false;
    }

    @Override
    public String getSortLabel() {
        return "";
    }

    @Override
    public boolean supportsAlphaFilter() {
        return false;
    }

    /**
     * Group loads need no handling because the list is shown as the provider delivers it.
     */
    @Override
    public void onGroupLoaded(ItemFactory itemFactory, List<Item> items) {
    }

    public PersonSearch(Uri uri, ViewHost viewHost) {
        super(uri, viewHost);
    }

    @Override
    protected void saveExtras(JSONObject extraState) {
    }

    @Override
    protected void loadExtras(JSONObject extraState) {
    }

    @Override
    public void onSorted(List<Item> items) {
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }
}
