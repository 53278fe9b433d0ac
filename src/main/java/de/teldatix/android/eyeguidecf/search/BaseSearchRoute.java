/*
 * Base for search list controllers that switches off the alphabetical index and the alpha filter,
 * supplies no default filter, and stores nothing extra in the saved JSON state. Query, sort label
 * and subtitle are empty strings, and the hint is the app's search_text resource.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.json.JSONObject;

abstract class BaseSearchRoute extends BaseListController {
	
	public BaseSearchRoute(Uri uri, ViewHost host) {
		super(uri, host);
	}

	public BaseSearchRoute(Uri uri, ViewHost host, SortOrder forcedOrder) {
		super(uri, host, forcedOrder);
	}
	
	@Override
	protected boolean isAlphaSupported() {
		return false;
	}

	@Override
	protected Choice createDefaultFilter() {
		return null;
	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}
	
	@Override
	public String getQuery() {
		return "";
	}
	
	@Override
	public int getDefaultPosition() {
		// -1 is returned here instead of a list position.
		return -1;
	}
	
	/**
	 * Both extras hooks are no-ops, so state restore brings back only what BaseListController
	 * itself keeps.
	 */
	@Override
	protected void loadExtras(JSONObject data) {
		
	}

	@Override
	protected void saveExtras(JSONObject state) {
	}
	
	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	public String getSortLabel() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return "";
	}
}
