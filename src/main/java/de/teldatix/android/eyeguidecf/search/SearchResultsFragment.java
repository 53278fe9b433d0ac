/*
 * Searches firms, optionally limited by at-stand ids and hall ids taken from the URI. Each
 * createRequest saves the chosen sort order to the lastSortOrder preference, and getSavedSortOrder
 * reads it back when the next instance is built. onGroupLoaded decides whether the alpha filter is
 * offered. When there is exactly one at-stand id and map routing is enabled, onItemBound attaches
 * route and detail click listeners to each company row.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmItem;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.NumericsSortAdapter;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.CompanyHolder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

import org.json.JSONObject;

class SearchResultsFragment extends SortedSearch
        implements ItemListener, de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory.OnItemBoundListener {

    final String[] atStandIds, hallIds;
    private boolean sortByCountryEnabled;
    /**
     * Stays false until the first group has loaded.
     */
    boolean filterApplied;

    public SearchResultsFragment(Uri uri, ViewHost listener) {
        super(uri, listener, getSavedSortOrder());
        final String atStandParam = uri.getQueryParameter("atStand");
        if(!TextUtils.isEmpty(atStandParam)) atStandIds = atStandParam.split("\u2028");
        else atStandIds = null;
        // When both id arrays are null the list has no scope, and only then does onResume track a
        // list view.
        hallIds = UriFactory.idsFrom(uri);
        sortByCountryEnabled = EyeGuideCFApp.getInstance().getMainConfig().getBoolean("sortByCountryEnabled", false);
        filterApplied = false;
    }

    /**
     * Restores the order saved by createRequest. An empty preference or any parse exception falls
     * back to AppSettings.sortOrder.
     */
    public static SortOrder getSavedSortOrder() {
        String savedOrder = EyeGuideCFApp.getInstance().getStringPrefOrDefault("lastSortOrder", "");
        SortOrder firmsSortOrder = AppSettings.sortOrder;
        if(!TextUtils.isEmpty(savedOrder)) {
            try {
                firmsSortOrder = SortOrder.fromString(savedOrder, AppSettings.sortOrder);
            } catch (Exception ignored) {}
        }
        return firmsSortOrder;
    }

    @Override
    public SortOrder[] getSortModes() {
        // The country sort mode is offered only when the config flag that was read at construction
        // is set.
        if (sortByCountryEnabled) {
            return new SortOrder[]{AppSettings.sortOrder, SortOrder.HALL_AND_S_ORDER, SortOrder.COUNTRY};
        }
        return new SortOrder[] {AppSettings.sortOrder, SortOrder.HALL_AND_S_ORDER};
    }

    @Override
    public String getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.search_text);
    }

    @Override
    public Class getItemClass() {
        return Firm.class;
    }

    @Override
    public boolean supportsAlphaFilter() {
        // Both the config switch and a qualifying group from onGroupLoaded are needed.
        return EyeGuideCFApp.getInstance().getMainConfig()
                    .getBoolean("filterEnabled", false) && filterApplied;
    }
    
    @Override
    public String getSortLabel() {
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
    public void onResume() {
        if(hallIds == null && atStandIds == null)
            AnalyticsTracker.getInstance().trackListView(getItemClass());
    }

    @Override
    protected de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory getResultProvider() {
        // The routing row provider is used only for exactly one at-stand id with routing enabled;
        // in every other case the base provider is used.
        if(atStandIds != null && atStandIds.length == 1 && AppSettings.isMapRoutingEnabled()) {
            ItemAdapter adapter = new ItemAdapter();
            adapter.setOnItemBoundListener(this);
            return adapter;
        }
        return super.getResultProvider();
    }

    @Override
    protected Choice createDefaultFilter() {
        final Choice result = new Choice();
		    // Creates two terms on FIRMEN: PLZ matched in PRAFIX mode and STADT in INNER mode,
		    // each starting with an empty value.
		    result.addTerm(R.string.plz_text,
				        new FilterTerm("FIRMEN",
						    "PLZ", "", FilterTerm.TermMode.PRAFIX));
        result.addTerm(R.string.city_text,
                new FilterTerm("FIRMEN",
                    "STADT", "", FilterTerm.TermMode.INNER));
        return result;
    }

    @Override
    protected boolean isAlphaSupported() {
        return false;
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice userFilter, SortOrder sortOrder,
            String regex) throws Exception {
        final SectionedSortAdapter list;
        // The order is saved before the adapter is built. If the saved text later fails to parse,
        // getSavedSortOrder falls back to the default order.
        EyeGuideCFApp.getInstance().putStringPref("lastSortOrder", sortOrder.toString());
        list = new NumericsSortAdapter(false);
        // Without a user filter, an EntityFetcher scoped by the at-stand and hall ids supplies the
        // firms. With a filter, the firms come from the filter's factory alone.
        if(userFilter == null || userFilter.isEmpty())
            list.addSection(
                    new EntityFetcher(
                            null, atStandIds, hallIds),
                    sortOrder, true, this);
        else list.addSection(
                userFilter.getFactory(Firm.class),
                sortOrder, true, this);
        return list;
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> list) {
    }

    @Override
    public void onSorted(List<Item> data) {
    }

    @Override
    public void onGroupLoaded(ItemFactory provider, List<Item> result) {
        // True for the user filter's results or at least 10 results, e.g. 9 unfiltered firms
        // leave it false.
        filterApplied = provider instanceof FirmItem
                || result.size() >= 10;
    }

    @Override
    public Uri getItemUri(Item item) {
        if(item instanceof Firm)
            return UriFactory.itemIdUri(item.getKey());
        return null;
    }

    @Override
    protected void loadExtras(JSONObject json) {
    }

    @Override
    protected void saveExtras(JSONObject json) {
    }

    @Override
    public String getQuery() {
        return "";
    }

    @Override
    public void onItemBound(BaseItemView itemView, View view, Item item) {
        // Only CompanyHolder rows get routing icons. The nav image opens the route and the logo
        // opens the details, with new listeners created for the bound item on each bind.
        if (itemView instanceof CompanyHolder) {
            CompanyHolder companyHolder = (CompanyHolder) itemView;
            companyHolder.setIconResources(R.drawable.routing_destination, R.drawable.routing_start);
            companyHolder.getNavImage().setOnClickListener(new RouteClickListener(this, item));
            companyHolder.getLogoView().setOnClickListener(new DetailClickListener(this, item));
        }
    }
}
