/*
 * Base for searches that record an analytics list view for their item class each time the list
 * resumes; both constructors pass straight through to BaseListController.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

abstract class SortedSearch extends BaseListController {

    @Override
    public void onResume() {
        // Uses the subclass's getItemClass, so each subclass is tracked under its own item type.
        AnalyticsTracker.getInstance().trackListView(getItemClass());
    }

    protected SortedSearch(Uri uri, ViewHost viewHost) {
        super(uri, viewHost);
    }

    public SortedSearch(Uri uri, ViewHost viewHost, SortOrder sortOrder) {
        super(uri, viewHost, sortOrder);
    }
}
