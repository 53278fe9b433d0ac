/*
 * Lists brands from a single BrandQuery section in the selected sort order and links each brand to
 * its card URI. Unlike the empty-string defaults elsewhere, query, subtitle and sort label are
 * null here. Alpha index, alpha filter and default filter are all disabled.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.brands.BrandQuery;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import org.json.JSONObject;

final class CategoryRoute extends SortedSearch {

	public CategoryRoute(Uri uri, ViewHost host) {
		super(uri, host);
	}

	@Override
	public Class getItemClass() {
		return Brand.class;
	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}

	@Override
	public String getQuery() {
		// Returns null rather than an empty string, so callers reading the query must handle null.
		return null;
	}

	@Override
	protected void saveExtras(JSONObject data) {
		
	}
	
	@Override
	protected void loadExtras(JSONObject data) {
		
	}

	@Override
	public int getDefaultPosition() {
		return -1;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getSortLabel() {
		return null;
	}

	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosen,
			SortOrder sortOrder, String query) throws Exception {

		// A fresh adapter is built on every request; only the sort order passed in varies between
		// calls.
		SectionedSortAdapter daily = new SectionedSortAdapter(false);

		daily.addSection(new BrandQuery(), sortOrder, true);

		return daily;
	}

	@Override
	protected boolean isAlphaSupported() {
		return false;
	}

	@Override
	public Uri getItemUri(Item item) {
		// Only Brand items lead anywhere; any other item yields a null URI.
		if (item instanceof Brand) {
			Brand artist = (Brand) item;
			return UriFactory.cardUri(artist.getItemId());
		}
		return null;
	}

	@Override
	protected Choice createDefaultFilter() {
		return null;
	}
}
