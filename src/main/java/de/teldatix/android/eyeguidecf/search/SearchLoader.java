/*
 * Runs a search inside one content category. createRequest fills a SearchResultBuilder with one
 * factory per content type the category holds, or with just the factory of an active filter.
 * onGroupsUpdated then adapts the controller to the result. When exactly one group has items, it
 * narrows the item class, sort modes and optional filter to that type; otherwise it resets them.
 * The fields singleEntity, categories and filter3 carry this state to getItemClass, getSortModes,
 * supportsAlphaFilter and createDefaultFilter, and singleEntity also survives through saveExtras
 * and loadExtras.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchResultBuilder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.CustomCategoryOption;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmCell;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmItem;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmQuery;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.RoomItem;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationGroup;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationItem;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleThemeQuery;
import de.teldatix.android.eyeguidecf.jobs.ThemeJobLoader;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SearchLoader extends CategoryFragmentBase implements ItemListener {

	/**
	 * Set only for a single firm or talk group with at least 10 items; while null,
	 * supportsAlphaFilter is false and there is no default filter.
	 */
	Choice filter3 = null;
	/**
	 * Sort modes offered to the user; NONE until the results narrow to one type.
	 */
	SortOrder[] categories = new SortOrder[] { SortOrder.NONE };

	public SearchLoader(ContentNode categoryIn, Uri categoryUri, ViewHost host) {
		super(categoryIn, null, categoryUri, host, SortOrder.NONE);
	}

	/**
	 * Item class of a single-type result; null makes getItemClass fall back to ContentNode.
	 */
	Class singleEntity = null;

	private void applyRestrictions(SearchGroup group) {
		// Reset first so that content, and any type without a branch below, leaves getItemClass at
		// ContentNode.
		singleEntity = null;
		if (ContentNode.class.equals(group.getSource().getItemClass())) {
			group.setSortOrder(AppSettings.sortOrder);
			group.setFlag(SearchFlag.DEFAULT);
			filter3 = null;
			categories = new SortOrder[] { AppSettings.sortOrder };
		} else if (Product.class.equals(group.getSource().getItemClass())) {
			singleEntity = Product.class;
			group.setSortOrder(AppSettings.sortOrder);
			group.setFlag(SearchFlag.EXPANDED);
			filter3 = null;
			categories = new SortOrder[] { AppSettings.sortOrder };
		} else if (Firm.class.equals(group.getSource().getItemClass())) {
			applyFirmEntity(group);
		} else if (Talk.class.equals(group.getSource().getItemClass())) {
			applyCustomEntity(group);
		}
	}

	/**
	 * Applied to every group, empty ones included, before any narrowing. Talk groups get CUSTOM
	 * order without category option and the others get AppSettings.sortOrder; no shared field
	 * changes here.
	 */
	private void applyDefaultEntity(SearchGroup group) {
		if (ContentNode.class.equals(group.getSource().getItemClass())) {
			group.setSortOrder(AppSettings.sortOrder);
			group.setFlag(SearchFlag.DEFAULT);
		} else if (Firm.class.equals(group.getSource().getItemClass())) {
			group.setSortOrder(AppSettings.sortOrder);
			group.setFlag(SearchFlag.DEFAULT);
		} else if (Product.class.equals(group.getSource().getItemClass())) {
			group.setSortOrder(AppSettings.sortOrder);
			group.setFlag(SearchFlag.DEFAULT);
		} else if (Talk.class.equals(group.getSource().getItemClass())) {
			group.setSortOrder(SortOrder.CUSTOM);
			group.setFlag(SearchFlag.DEFAULT);
			group.setCategoryOption(new CustomCategoryOption(false));
		}
	}

	@Override
	public SortOrder[] getSortModes() {
		return categories;
	}

	@Override
	public Class getItemClass() {
		return singleEntity == null ? ContentNode.class : singleEntity;
	}

	@Override
	public boolean supportsAlphaFilter() {
		// Requires both the "filterEnabled" config flag (false by default) and a filter built by
		// the narrowing step.
		return EyeGuideCFApp.getInstance().getMainConfig()
				.getBoolean("filterEnabled", false) && filter3 != null;
	}

	@Override
	protected Choice createDefaultFilter() {
		return filter3;
	}

	private void applyCustomEntity(SearchGroup group) {
		singleEntity = Talk.class;
		group.setSortOrder(SortOrder.CUSTOM);
		group.setCategoryOption(new CustomCategoryOption(false));
		group.setFlag(SearchFlag.EXPANDED);
		categories = new SortOrder[] { SortOrder.CUSTOM };

		// The filter is built only from 10 items up. With fewer, filter3 is cleared unless the
		// source is an ExaminationGroup, in which case the earlier filter3 is kept.
		if (group.getItems().size() >= 10) {
			filter3 = new Choice();

			filter3.setTitle(category.getTitle());

			// A parent id of "-1" skips the subtitle; otherwise the parent's display title is
			// used, falling back to its plain title when empty.
			if (!"-1".equals(category.getParentId())) {
				ContentNode parent = new ContentLoader().load(
						ContentKind.LIST, category.getParentId());
				if (parent != null) {
					if (TextUtils.isEmpty(parent.getDisplayTitle())) {
						filter3.setSubtitle(parent.getTitle());
					} else
						filter3.setSubtitle(parent.getDisplayTitle());
				}
			}

			filter3.addTerm(R.string.talk_venue_text, new FilterTerm("VORTRAEGE",
					"ORT", "", FilterTerm.TermMode.INNER));
		} else if (!(group.getSource() instanceof ExaminationGroup)) {
			filter3 = null;
		}
	}

	private void applyFirmEntity(SearchGroup group) {
		singleEntity = Firm.class;

		// The base sortMode stays as it is unless it is NONE, in which case the sort order saved
		// by SearchResultsFragment is restored.
		if (sortMode == SortOrder.NONE)
			sortMode = SearchResultsFragment.getSavedSortOrder();

		group.setSortOrder(sortMode);
		group.setFlag(SearchFlag.EXPANDED);
		categories = new SortOrder[] { AppSettings.sortOrder,
				SortOrder.HALL_AND_S_ORDER };

		if (group.getItems().size() >= 10) {
			filter3 = new Choice();
			// Categories with flag 64 get a filter without a title.
			if (!category.hasFlag(64)) {
				filter3.setTitle(category.getTitle());
			}

			if (!"-1".equals(category.getParentId())) {
				ContentNode parent = new ContentLoader().load(
						ContentKind.LIST, category.getParentId());
				if (parent != null) {
					if (TextUtils.isEmpty(parent.getDisplayTitle())) {
						filter3.setSubtitle(parent.getTitle());
					} else
						filter3.setSubtitle(parent.getDisplayTitle());
				}
			}

			// Adds two terms: PLZ in PRAFIX mode and STADT in INNER mode.
			filter3.addTerm(R.string.plz_text, new FilterTerm("FIRMEN", "PLZ", "",
					FilterTerm.TermMode.PRAFIX));
			filter3.addTerm(R.string.city_text, new FilterTerm("FIRMEN", "STADT", "",
					FilterTerm.TermMode.INNER));
		} else if (!(group.getSource() instanceof FirmItem)) {
			filter3 = null;
		}
	}

	@Override
	protected void saveExtras(JSONObject extras) throws JSONException {
		// The base extras are written first so this key is only added on top of them.
		super.saveExtras(extras);
		if (singleEntity != null) {
			// Stored as the EntityType name so that loadExtras can map it back with fromName and
			// toClass.
			extras.put("singleEntity", EntityType.fromClass(singleEntity).toString());
		}
	}

	@Override
	protected void loadExtras(JSONObject extras) {
		super.loadExtras(extras);

		// A missing key gives null and leaves singleEntity unchanged.
		String singleEntityName = extras.optString("singleEntity", null);
		if (singleEntityName != null) {
			singleEntity = EntityType.fromName(singleEntityName).toClass();
		}
	}

	@Override
	public void onGroupsUpdated(List<SearchGroup> groups) {
		// Counts the groups that have items; an empty group still receives its default sort order
		// and flag.
		int sizeGroups = 0;
		for (SearchGroup group : groups) {
			if (!group.getItems().isEmpty()) {
				sizeGroups++;
			}
			applyDefaultEntity(group);
		}
		// With exactly one non-empty group, the loop always finds it. Example: an empty content
		// group plus 12 firms applies the firm restrictions and builds the firm filter.
		if (sizeGroups == 1) {
			SearchGroup group = null;
			Iterator<SearchGroup> it = groups.iterator();
			while (it.hasNext()) {
				SearchGroup nextGroup = it.next();
				if (!nextGroup.getItems().isEmpty()) {
					group = nextGroup;
					break;
				}
			}

			applyRestrictions(group);
		} else {
			// Mixed or empty results drop the single-type filter, item class and sort modes.
			filter3 = null;
			singleEntity = null;
			categories = new SortOrder[] { SortOrder.NONE };
		}
	}

	@Override
	public Uri getItemUri(Item item) {

		// Checked in this order; any other item type has no URI and yields null.
		if (item instanceof ContentNode) {
			ContentNode content = (ContentNode) item;
			return UriFactory.pageTitleUri(content.getId(), content.getPageTitle());
		} else if (item instanceof Vehicle) {
			return UriFactory.pageUriById(item.getId());
		} else if (item instanceof Product) {
			return UriFactory.listUri(item.getId());
		} else if (item instanceof Firm) {
			return UriFactory.itemIdUri(item.getId());
		} else if (item instanceof Talk) {
			return UriFactory.atStandUri(item.getId());
		}

		return null;
	}

	@Override
	public int getDefaultPosition() {
		// Search results never preselect a position.
		return -1;
	}

	@Override
	public void onGroupLoaded(ItemFactory source, List<Item> result) {

		// A ContentLoader result sets the flag from "searchInAllThemes" (true by default). Any
		// other non-empty group clears it, while empty non-content groups leave it. The order in
		// which groups load therefore decides the final value.
		if (source instanceof ContentLoader) {
			useCustomAlphaFilter = EyeGuideCFApp.getInstance().getMainConfig().getBoolean("searchInAllThemes", true);
		} else if (!result.isEmpty()) {
			useCustomAlphaFilter = false;
		}
	}

	@Override
	public void onSorted(List<Item> result) {

	}

	@Override
	protected SearchFlag createRequest(Choice outer, SortOrder order, String s) {
		SearchResultBuilder builder = new SearchResultBuilder(true, this);

		// A non-empty filter replaces all per-type factories below with the filter's own factory.
		if (outer != null && !outer.isEmpty()) {
			// flag 64: the firm filter is combined with a content search of the category
			if (category.hasFlag(64)
					&& outer.getContentClass() == Firm.class) {
				// The cast assumes that a firm filter's factory is a FirmItem.
				FirmItem firmItem = (FirmItem) outer.getFactory(Firm.class);
				FirmQuery firmFactory = new FirmQuery(category.getId());
				builder.addFactory(new ContentLoader(category.getId()));
				builder.addFactory(new FirmCell(firmItem, firmFactory));
			} else {
				builder.addFactory(outer.getFactory(outer.getContentClass()));
			}
		} else {
			// With the custom alpha filter on and text entered, content is searched by that text
			// across the category's themes; otherwise the category's own content is loaded by id.
			if (useCustomAlphaFilter && !TextUtils.isEmpty(s)) {
				builder.addFactory(new ContentLoader(null, null, s, ContentLoader.themesOf(category)));
			} else {
				builder.addFactory(new ContentLoader(category.getId()));
			}
			// Each content type the category has adds its own factory, so the result can hold
			// several groups, which onGroupsUpdated then counts.
			if (category.hasFirms()) {

				builder.addFactory(new FirmQuery(category.getId()));
			}

			if (category.hasProducts()) {
				builder.addFactory(new RoomItem(category.getId()));
			}

			if (category.hasVehicles()) {
				builder.addFactory(new VehicleThemeQuery(category.getId()));
			}

			if (category.hasTalks()) {
				builder.addFactory(new ExaminationItem(category.getId()));
			}

			if (category.hasJobs()) {
				builder.addFactory(new ThemeJobLoader(category.getId()));
			}
		}

		return builder;
	}

}
