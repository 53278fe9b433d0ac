/*
 * Lists jobs for the search screen: createRequest builds an adapter with a single section fed by
 * the job detail loader and sorted by the chosen order, getItemUri turns a job into its page URI,
 * and onResume records a list view under the job class. The filter choice and the typed letters
 * passed to createRequest do not change the request.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * All jobs, in one section.
 */
class InfoController extends BaseSearchRoute {

    public InfoController(Uri uri, ViewHost host) {
        super(uri, host);
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        list.addSection(DetailLoaders.createLoader(Job.class), sortOrder, true);
        return list;
    }

    @Override
    public Class getItemClass() {
        return Job.class;
    }

    @Override
    public Uri getItemUri(Item item) {
        // Only jobs get a URI; any other item yields null.
        if (item instanceof Job)
            return UriFactory.pageUri(item.getId());
        return null;
    }

    @Override
    public void onResume() {
        // Tracks under the same class that getItemClass returns, so both always name Job.
        AnalyticsTracker.getInstance().trackListView(getItemClass());
    }
}
