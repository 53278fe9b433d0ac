/*
 * Lists firms linked to a content id and a "mainId" query parameter through one
 * LinkedExhibitorQuery section, and opens each firm by its item id. Both ids are read once in the
 * constructor and fixed for the controller's life. Alpha index, alpha filter, default filter and
 * saved extras are all unused. Query, subtitle and sort label are empty.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.LinkedExhibitorQuery;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import org.json.JSONObject;

final class MainIdSearchRoute extends BaseListController {

	/**
	 * Content id taken from the URI via FragmentRouter.getIdParam.
	 */
	final String contentId;
	/**
	 * Raw "mainId" query parameter; null when the URI lacks it.
	 */
	final String mainId;

	@Override
	public Class getItemClass() {
		return Firm.class;
	}

	public MainIdSearchRoute(Uri uri, ViewHost host) {
		super(uri, host);

		contentId = FragmentRouter.getIdParam(uri);
		mainId = uri.getQueryParameter("mainId");
	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}

	@Override
	protected void saveExtras(JSONObject data) {

	}

	@Override
	public String getQuery() {
		return "";
	}
	
	@Override
	protected void loadExtras(JSONObject data) {

	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosen,
			SortOrder sortOrder, String query) throws Exception {

		SectionedSortAdapter daily = new SectionedSortAdapter(false);

		// Both ids go to the query as they are, even when null.
		daily.addSection(new LinkedExhibitorQuery(contentId, mainId), sortOrder, true);

		return daily;
	}

	@Override
	public Uri getItemUri(Item item) {
		// Non-Firm items yield a null URI.
		if (item instanceof Firm) {
			Firm artist = (Firm) item;
			return UriFactory.itemIdUri(artist.getItemId());
		}
		return null;
	}

	@Override
	public int getDefaultPosition() {
		return -1;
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
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	protected Choice createDefaultFilter() {
		return null;
	}

	@Override
	protected boolean isAlphaSupported() {
		return false;
	}
}
