/*
 * Null-object ListController. Every getter returns an empty string, null or a fixed value, and
 * every command does nothing. The exception is reloadList, which reports an immediate, empty load
 * to the host.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.view.Menu;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

final class EmptyListController implements ListController {
	
	/**
	 * May be null, so reloadList checks it before calling.
	 */
	ViewHost host;
	
	public EmptyListController(ViewHost host) {
		this.host = host;
	}

	@Override
	public Uri getMenuUri(int code) {
		return null;
	}
	
	@Override
	public Uri getItemUri(Item item) {
		return null;
	}

	@Override
	public String getQuery() {
		return "";
	}

	@Override
	public void applyConfig(Choice filter) { }
	
	@Override
	public void refresh() { }

	@Override
	public void setSearchText(String text) { }
	
	@Override
	public boolean acceptsQuery(String query) {
		return false;
	}

	@Override
	public void setAlphaFilter(String query) { }

	@Override
	public void reloadList() {
		if (host != null) {
			host.onResult(FilterMode.DEFAULT);
			host.onDataLoaded();
		}		
	}

	@Override
	public SectionedAdapter getCurrentResult() {
		return null;
	}

	@Override
	public String getAlphaFilter() {
		return "";
	}

	@Override
	public SortOrder[] getSortModes() {
		// A single NONE entry, matching getNextSortMode, so cycling can never change the mode.
		return new SortOrder[] { SortOrder.NONE };
	}
	
	@Override
	public String getEmptyMessage() {
		// Always the "no result" message, whatever the filters.
		return EyeGuideCFApp.getInstance().getString(R.string.search_no_result);	
	}

	@Override
	public void cycleSortMode() { }

	@Override
	public void cancelLoading() { }

	@Override
	public Class getItemClass() {
		return null;
	}

	@Override
	public SortOrder getNextSortMode() {
		return SortOrder.NONE;
	}

	@Override
	public void updateMenu(Menu menu) { }

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public String getSortLabel() {
		return "";
	}

	@Override
	public String getHint() {
		return "";
	}

	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	public void clearAlphaFilter() { }

	@Override
	public int getDefaultPosition() {
		return -1;
	}

	@Override
	public Choice getFilterConfig() {
		return null;
	}

	@Override
	public String saveState() {
		return "";
	}

	@Override
	public void onResume() { }
}
