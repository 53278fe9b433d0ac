/*
 * Lists the products linked to the theme themeId in one section, in the sort order the user chose,
 * with this controller as the section's listener. The company id goes to InnovationController
 * together with a null second argument.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.model.db.entity.product.RoomItem;

/**
 * The products of one company within one theme.
 */
public class CompanyDetailController extends InnovationController {

    private final String themeId;

    public CompanyDetailController(String companyId, String themeId, Uri uri, ViewHost host) {
        super(companyId, null, uri, host);
        this.themeId = themeId;
    }

    @Override
    protected SearchFlag createRequest(Choice filter, SortOrder sortOrder, String alphaFilter) throws Exception {
        SectionedSortAdapter list = new SectionedSortAdapter(false);
        // RoomItem selects products by their link to the theme alone.
        list.addSection(new RoomItem(themeId), sortOrder, true, this);
        return list;
    }
}
