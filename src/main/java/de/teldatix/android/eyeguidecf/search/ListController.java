/*
 * Contract for a list screen's controller. It covers setting state (filter config, search text,
 * text filter, sort), starting and cancelling loads, reading the current result, labels, menu
 * entries and item URIs, and saving state as a string.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.view.Menu;

import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public interface ListController {

	/**
	 * Passed to ViewHost.onResult. In BaseListController, DEFAULT marks a full load and
	 * ALPHA_FILTER marks a text filter applied to an existing result.
	 */
	enum FilterMode {
	  DEFAULT,
	  ALPHA_FILTER
	}

	public String getQuery();

	public abstract void applyConfig(Choice sc);

	public abstract void refresh();

	public abstract void setSearchText(String text);
	
	public abstract boolean acceptsQuery(String query);

	public abstract void setAlphaFilter(String text);

	public abstract void reloadList();

	public abstract SectionedAdapter getCurrentResult();

	public abstract String getAlphaFilter();

	public abstract SortOrder[] getSortModes();

	public abstract void cycleSortMode();
	/**
	 * In BaseListController, getNextSortMode only computes the mode that cycleSortMode would
	 * switch to, without applying it.
	 */
	public abstract SortOrder getNextSortMode();
	
	public abstract String getEmptyMessage();
	
	public abstract void cancelLoading();

	public abstract Class getItemClass();
	
	public abstract String getTitle();
	
	public abstract String getSubtitle();
	
	public abstract String getSortLabel();
	
	public abstract String getHint();

	public abstract void updateMenu(Menu menu);
	
	public abstract boolean supportsAlphaFilter();
	
	public abstract void clearAlphaFilter();
	
	public abstract int getDefaultPosition();
	
	public abstract Uri getMenuUri(int code);
	
	Choice getFilterConfig();
	
	/**
	 * BaseListController writes JSON here, which its setSearchText reads back.
	 */
	String saveState();
	
	Uri getItemUri(Item item);

	void onResume();
}
