/*
 * Builds a two-section Vehicle list for one content category and maps its items to page or tab
 * URIs. The first section lists the category's vehicles and the second comes from the user's
 * filter or the category's theme query.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleThemeQuery;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public class CompanyListLoader extends ContentController {

	public CompanyListLoader(ContentNode category, Uri baseUri, ViewHost listener) {
		super(category, baseUri, listener);
	}

	@Override
	public Class getItemClass() {
		return Vehicle.class;
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice filter,  SortOrder order, String alphaFilter) throws Exception {
	    ContentLoader l1 = null;
	    if (!useCustomAlphaFilter || TextUtils.isEmpty(alphaFilter)) {
        l1 = new ContentLoader(category.getId(), Vehicle.class);
	    } else {
	        l1 = new ContentLoader(Vehicle.class, alphaFilter, ContentLoader.createFilter(category));
	    }

	    SectionedSortAdapter sa = new SectionedSortAdapter(true);
	    // The first section always sorts by AppSettings.sortOrder, ignoring the chosen order.
	    sa.addSection(l1, AppSettings.sortOrder, false);
	    // A non-empty user filter supplies the second section. Otherwise the category's theme
	    // query does. Both use the chosen order and this controller as listener.
	    if(!Choice.isNullOrEmpty(filter)) {
	    	sa.addSection(filter.getFactory(Vehicle.class), order, true, this);
		} else {
			sa.addSection(new VehicleThemeQuery(category.getId()), order, true, this);
		}
    
	    return sa;
	}
	  
	@Override
	public Uri getItemUri(Item item) {
		Uri uri = null;
		
		if(item instanceof Vehicle) {
			uri =  UriFactory.pageUriById(item.getId());
		} else if(item instanceof ContentNode) {
			ContentNode cNode = (ContentNode) item;
			uri = UriFactory.tabUri(cNode.getId(), cNode.getDisplayTitle());
		}
		
		return uri;
	}
	
	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}
}
