/*
 * Lists exhibitors (Firm items) for a query taken from the launch Uri's id parameter, in one
 * section sorted by the chosen mode. Sort modes are the app's default order plus hall order, with
 * country order added when the main config enables it. Filters, alpha filtering and extra state
 * are unused, and selecting a firm resolves to an item Uri built from its key.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.ExhibitorSource;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import org.json.JSONObject;

final class ExhibitorSearch extends BaseListController {

    /**
     * Set once in the constructor and handed to ExhibitorSource on every request.
     */
    final String query;

    @SuppressWarnings("unchecked")
    @Override
    protected SectionedSortAdapter createRequest(Choice filterConfig, SortOrder sortMode, String alphaFilter) throws Exception {
        // A new adapter with a single section is built per request, sorted by whichever mode is
        // currently selected.
        SectionedSortAdapter adapter = new SectionedSortAdapter(false);
        ExhibitorSource provider = new ExhibitorSource(query);
        adapter.addSection(provider, sortMode, true);
        return adapter;
    }

    @Override
    public String getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.search_text);
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof Firm) {
            return UriFactory.itemIdUri(item.getKey());
        }
        return null;
    }

    @Override
    public String getQuery() {
        // The exhibitor query is kept in the query field and is not reported through this method.
        return "";
    }

    @Override
    protected void saveExtras(JSONObject extraState) {
    }

    @Override
    protected void loadExtras(JSONObject extraState) {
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
        return null;
    }

    @Override
    public SortOrder[] getSortModes() {
        // sortByCountryEnabled defaults to false when the key is absent, giving two modes; when
        // true, COUNTRY is added as the third mode.
        if(EyeGuideCFApp.getInstance().getMainConfig().getBoolean("sortByCountryEnabled", false)) {
            return new SortOrder[]{AppSettings.sortOrder, SortOrder.HALL_AND_S_ORDER, SortOrder.COUNTRY};
        } else {
            return new SortOrder[]{AppSettings.sortOrder, SortOrder.HALL_AND_S_ORDER};
        }
    }

    @Override
    public Class getItemClass() {
        return Firm.class;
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

    public ExhibitorSearch(Uri uri, ViewHost viewHost) {
        super(uri, viewHost);
        // The id parameter of the Uri is the search text for this list.
        this.query = FragmentRouter.getIdParam(uri);
    }
}
