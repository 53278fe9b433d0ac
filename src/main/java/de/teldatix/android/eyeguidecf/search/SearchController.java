package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.entity.search.SearchQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.db.model.search.SearchSuggestion;

/**
 * Words of the word list that start with the text typed so far in the app-wide search; each
 * change of the text loads them again.
 */
class SearchController extends BaseSearchRoute {

    public SearchController(Uri uri, ViewHost host) {
        super(uri, host, SortOrder.NONE);
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // Nothing is suggested before the first letter is typed.
        if (!TextUtils.isEmpty(alphaFilter)) {
            list.addSection(new SearchQuery(SearchSuggestion.class, alphaFilter), SortOrder.NONE, false);
        }
        return list;
    }

    @Override
    protected boolean isAlphaSupported() {
        return true;
    }

    @Override
    public SortOrder[] getSortModes() {
        return new SortOrder[] { SortOrder.NONE };
    }

    @Override
    public Class getItemClass() {
        return SearchSuggestion.class;
    }

    /**
     * Null: the search fragment runs the search of a tapped term itself.
     */
    @Override
    public Uri getItemUri(Item item) {
        return null;
    }
}
