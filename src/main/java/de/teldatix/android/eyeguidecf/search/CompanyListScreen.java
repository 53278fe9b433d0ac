/*
 * Lists Firm items for a theme category, with a default filter on postal code and city, an
 * optional map menu entry, and URIs for nodes and firms. The sort order comes from
 * SearchResultsFragment.getSavedSortOrder, and the constructor reads the "sortByCountryEnabled"
 * flag from the main config. createRequest throws AbstractMethodError whenever it is called, and
 * the ItemListener callbacks do nothing.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

public class CompanyListScreen extends CategoryFragmentBase implements ItemListener {

	/**
	 * Starts false and is what supportsAlphaFilter reports.
	 */
	protected boolean filterActive = false;
	
	/**
	 * One-entry array returned by getSortModes, built once from AppSettings.sortOrder.
	 */
	protected SortOrder[] sortModes = new SortOrder[] { AppSettings.sortOrder };
	
	private boolean sortByCountryEnabled;
	
	public CompanyListScreen(ContentNode theme, Uri baseUri, ViewHost listener) {
        super(theme, null, baseUri, listener, SearchResultsFragment.getSavedSortOrder());
       
        // Defaults to false when the main config lacks the key.
        sortByCountryEnabled = EyeGuideCFApp.getInstance().getMainConfig().getBoolean("sortByCountryEnabled", false);
    }
	
	@Override
	public Uri getItemUri(Item item) {
		
		Uri uri = null;
		
		if(item instanceof ContentNode) {
			ContentNode cNode = (ContentNode) item;
			uri = UriFactory.qUri(cNode.getKey(), cNode.getDisplayTitle());
		} else if(item instanceof Firm) {
			uri =  UriFactory.itemIdUri(item.getKey());
		}
		return uri;
	}
	
	@Override
	public SortOrder[] getSortModes() {
		return sortModes;
	}

	@Override
	public Class getItemClass() {
		return Firm.class;
	}

	protected SearchFlag createRequest(Choice filter, SortOrder order, String alphaFilter) throws Exception {
	    throw new AbstractMethodError();
	}

	@Override
    public boolean supportsAlphaFilter() {
        return filterActive;
    }

	@Override
	protected Choice createDefaultFilter() {
		Choice c = new Choice();
		
		if (!category.hasFlag(64)) { 
			c.setBaseKey(category.getKey());			
		}
		if (!"-1".equals(category.getFilterId())) {
			ContentNode loadFromProp = new ContentLoader().load(ContentKind.LIST, category.getFilterId());
			if (loadFromProp != null) {
				// fall back to the key when the node has no label
				if (TextUtils.isEmpty(loadFromProp.getLabel())) {				
					c.setKey(loadFromProp.getKey());
				}
				else {
					c.setKey(loadFromProp.getLabel());
				}
			}
		} 

		//Filter by PLZ or City
		c.addTerm(R.string.plz_text,
				new FilterTerm("FIRMEN", "PLZ",  "", FilterTerm.TermMode.PRAFIX));
		// Both terms always start with an empty value. The city term uses INNER mode where the
		// postal code term uses PRAFIX.
		c.addTerm(R.string.city_text,
				new FilterTerm("FIRMEN", "STADT", "", FilterTerm.TermMode.INNER));
		
		return c;
	}
	
	@Override
    public void updateMenu(Menu menu) {
        super.updateMenu(menu);
        
        MenuItem menuItem;

        boolean doShow = category.hasFlag(1);

		menuItem = menu.findItem(R.id.custom_menu_themes_companies_show_on_map);
		if (doShow) {
			if (menuItem != null) {
				menuItem.setVisible(true);
			} else {
				menuItem = menu.add(Menu.NONE, R.id.custom_menu_themes_companies_show_on_map, Menu.NONE, R.string.view_on_map_text);
				if (Build.VERSION.SDK_INT >= 11) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				menuItem.setIcon(R.drawable.navbarmap);
				menuItem.setVisible(true);
			}
		} else {
			if (menuItem != null) {
				menuItem.setVisible(false);
			}
		}
    }
	
	@Override
	public Uri getMenuUri(int id) {
		Uri result;
		switch (id)  {
			case R.id.custom_menu_themes_companies_show_on_map: 
				result = UriFactory.themeUri(MapManager.getInstance().getRootStation().getId(), category.getTitle(), category.getKey());
				break;
			default:
				result = null;
				break;
		}
		
		return result;
	}

	@Override
	public void onGroupLoaded(ItemFactory source, List<Item> items) { }

	@Override
	public void onSorted(List<Item> items) { }

	@Override
	public void onGroupsUpdated(List<SearchGroup> ads) { }

	@Override
	public int getDefaultPosition() { 
		return -1;
	}
	
}
