/*
 * Shows the firms of a category relative to a reference point, replacing each firm's stored
 * coordinates with values computed from that point before the list is sorted. createRequest builds
 * two sections: a firm loader and a FirmQuery. The FirmQuery section reports back through
 * onGroupLoaded. That callback takes the reference point from the GPS fix handed in through
 * setLocation or from a stored postal code id. It rewrites the firms in place and switches
 * sortModes, filterActive and useCustomAlphaFilter, which shape the next request. setStatusText
 * feeds the message that getEmptyMessage returns.
 */
package de.teldatix.android.eyeguidecf.search;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmCell;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmItem;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmQuery;
import de.teldatix.android.eyeguidecf.g.d.b.postcode.PostalCode;
import de.teldatix.android.eyeguidecf.g.d.b.postcode.PostalCodeQuery;
import de.teldatix.android.eyeguidecf.adapter.sort.NumericsSortAdapter;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SectionOption;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.CoordinateConverter;

import java.util.List;

public class AroundMeRoute extends CompanyListScreen {

	/**
	 * Text returned by getEmptyMessage; stays null until setStatusText or the first
	 * getEmptyMessage call fills it.
	 */
	String statusMessage;
	private Location location;

	public AroundMeRoute(ContentNode node, Uri uri, ViewHost host) {
		super(node, uri, host);
	}
	
	public Location getLocation() {
		return location;
	}

	@Override
	public String getEmptyMessage() {
		// Filled lazily with the "retrieving" string, so a later setStatusText(null) brings that
		// default back on the next call.
		if (statusMessage == null) {
			statusMessage = EyeGuideCFApp.getInstance().getString(
					R.string.around_me_gps_retrieving);
		}
		return statusMessage;
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosen,
			SortOrder sortOrder, String query) throws Exception {

		final ContentLoader firmLoader;

		// A text search runs only when the custom alpha filter is on and the query is non-empty;
		// otherwise every firm under the category root is loaded. useCustomAlphaFilter is
		// reassigned in onGroupLoaded, so this choice follows the last loaded group.
		if (useCustomAlphaFilter && !TextUtils.isEmpty(query)) {
			firmLoader = new ContentLoader(Firm.class, query,
					ContentLoader.rootOf(category));
		} else {
			firmLoader = new ContentLoader(category.getRootId(),
					Firm.class);
		}
		SectionedSortAdapter adapter = new NumericsSortAdapter(true);

		FirmQuery query1 = new FirmQuery(category.getRootId());

		adapter.addSection(firmLoader, AppSettings.sortOrder, false);
		// Passing this as listener routes the load result of this section into onGroupLoaded with
		// a FirmQuery factory.
		adapter.addSection(query1, SortOrder.CUSTOM, SearchFlag.SECTION, this,
				new SectionOption());

		return adapter;
	}

	public void setStatusText(String message) {
		statusMessage = message;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public void onGroupLoaded(ItemFactory factory, List<Item> dataset) {

		// True for a FirmQuery with results or for any FirmCell or FirmItem factory; an empty
		// FirmQuery result takes the else branch.
		boolean filter = (factory instanceof FirmQuery && !dataset.isEmpty())
				|| factory instanceof FirmCell || factory instanceof FirmItem;

		if (filter) {
			// The config flag alone is not enough: a FirmQuery with, say, 7 results gives false,
			// while a FirmItem factory simply follows the flag.
			filterActive = EyeGuideCFApp.getInstance().getMainConfig()
					.getBoolean("filterEnabled", false)
					&& !(factory instanceof FirmQuery && dataset.size() < 10);

			if (category.hasFlag(8)) {
				this.sortModes = new SortOrder[] { AppSettings.sortOrder };
			} else {
				this.sortModes = new SortOrder[] { AppSettings.sortOrder };
			}

			// Value 0 selects the device location; any other value selects the postal code whose
			// id is stored under "zipCodeId".
			int locationMethod = EyeGuideCFApp.getInstance().getIntPref(
					"locationMethod", 0);

			double[] currentPosition = null;

			if (locationMethod == 0) {
				if (location == null) {
					// geolocation did not return any result yet
					dataset.clear();
				} else {
					currentPosition = new double[] { location.getLatitude(),
							location.getLongitude() };
				}
			} else {
				String id = EyeGuideCFApp.getInstance().getStringPref(
						"zipCodeId");
				if (id != null) {
					PostalCodeQuery query1 = new PostalCodeQuery(null);
					PostalCode zipCode = (PostalCode) query1.getByKey(ContentKind.DETAIL, id);
					currentPosition = new double[] { zipCode.getLatitude(),
							zipCode.getLongitude() };
				}
			}

			// The cast assumes every item is a Firm; any other item type throws ClassCastException
			// while iterating.
			if (currentPosition != null) {
				// convert each firm's position relative to the current position
				for (Firm firm : (List<Firm>) (List) dataset) {

					double[] fromPosition = new double[] { firm.getLatitude(),
							firm.getLongitude() };
					double[] result = new double[2];

					// The two output values overwrite latitude and longitude in place, so these
					// Firm objects no longer hold geographic coordinates afterwards.
					CoordinateConverter.computeDistanceAndBearing(currentPosition, fromPosition,
							result);

					firm.setLatitude(result[0]);
					firm.setLongitude(result[1]);
				}
			}

			// Custom order plus disabled alpha filter, so the next createRequest loads the whole
			// root instead of a text search.
			this.sortModes = new SortOrder[] { SortOrder.CUSTOM };
			this.useCustomAlphaFilter = false;

		} else {
			// Non-firm or empty groups reset the filter, restore the app-wide sort order and take
			// the alpha filter setting from "searchInAllThemes" (default true).
			filterActive = false;

			this.sortModes = new SortOrder[] { AppSettings.sortOrder };
			this.useCustomAlphaFilter = EyeGuideCFApp.getInstance()
					.getMainConfig().getBoolean("searchInAllThemes", true);
		}
	}
}
