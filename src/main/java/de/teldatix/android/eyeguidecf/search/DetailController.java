/*
 * Reuses ContentController's screen for jobs instead of products. The sections are built with the
 * addSection form that takes no listener argument, and supportsAlphaFilter always returns false,
 * so createRequest ignores alphaFilter and always loads the theme's own sub-themes. Jobs open as
 * page URIs and sub-themes as titled page URIs.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.jobs.ThemeJobLoader;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * A theme's jobs: its sub-themes, then the jobs of the theme, or of the user filter.
 */
class DetailController extends ContentController {

    public DetailController(ContentNode category, Uri uri, ViewHost host) {
        super(category, uri, host);
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice filter, SortOrder order, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(true);
        // Sub-themes of the category, in the app-wide sort order.
        list.addSection(new ContentLoader(category.getId(), Job.class), AppSettings.sortOrder, false);
        // Any non-empty filter is asked for a Job factory and used as it is.
        if (!Choice.isNullOrEmpty(filter)) {
            list.addSection(filter.getFactory(Job.class), order, true);
        } else {
            // Without a filter, the jobs of the category's theme are loaded.
            list.addSection(new ThemeJobLoader(category.getId()), order, true);
        }
        return list;
    }

    @Override
    public Class getItemClass() {
        return Job.class;
    }

    @Override
    public boolean supportsAlphaFilter() {
        // Always false, so the all-themes search of the parent is never offered here.
        return false;
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof Job) {
            // Jobs open as page URIs, sub-themes as page URIs with their title, and anything else
            // gets null.
            return UriFactory.pageUri(item.getId());
        } else if (item instanceof ContentNode) {
            ContentNode node = (ContentNode) item;
            return UriFactory.pageTitleUri(node.getId(), node.getDisplayTitle());
        }
        return null;
    }
}
