/*
 * Runs one search per entity type for the term in the fragment's uri and keeps each non-empty
 * result as a class/adapter pair. It shows those pairs as pages of a ViewPager with a darkened tab
 * strip, or shows a text view when nothing matched. doPreload builds the results and preload
 * installs the pager adapter, so createContentView must have run first because preload uses pager
 * and emptyView. The saved Bundle passes from createContentView into savedState and then into the
 * pager adapter, which restores the scroll state of the page whose position onSaveInstanceState
 * stored. Clicking a row opens the item's uri with the search term added as q.
 */
package de.teldatix.android.eyeguidecf.search2;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.adapter.sections.CompanyAdapter;
import de.teldatix.android.eyeguidecf.core.list.sort.CustomCategoryOption;
import de.teldatix.android.eyeguidecf.core.adapter.sections.InfoAdapter;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.childform.SectionCheck;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.core.data.entity.search.SearchQuery;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

import java.util.AbstractMap;
import java.util.ArrayList;

public final class EntitySearchFragment extends BaseFragment2 implements
		AdapterView.OnItemClickListener {

	/**
	 * The order here sets the page order, since doPreload walks this array in order and appends
	 * only non-empty results; its length also sizes the pager adapter's list array.
	 */
	private static final Class[] searchClasses = new Class[] { Firm.class,
			Talk.class, ContentNode.class, Product.class, Vehicle.class,
			Brand.class, Theme.class, Person.class, PressInfosEntity.class,
			Job.class, MapMarker.class, LicenseEntry.class };

	ViewPager pager;
	PagerTabStrip tabStrip;
	TextView emptyView;
	/**
	 * One entry per entity class that had at least one match, in searchClasses order; it stays
	 * null until doPreload runs, which needsPreload relies on.
	 */
	ArrayList<AbstractMap.SimpleEntry<Class, SectionedAdapter>> results;

	/**
	 * Only consulted when the sort mode is CUSTOM; Firm, Talk and PressInfosEntity get their own
	 * section providers and any other class gets null.
	 */
	private SectionProvider createAdapter(Class domainClass) {
		if (Firm.class.equals(domainClass)) {
			return new CompanyAdapter();
		} else if (Talk.class.equals(domainClass)) {
			return new CustomCategoryOption(false);
		} else if (PressInfosEntity.class.equals(domainClass)) {
			return new InfoAdapter();
		}
		return null;
	}

	/**
	 * Firm, Talk and PressInfosEntity always sort CUSTOM, the eight listed content classes follow
	 * the app-wide AppSettings.sortOrder, and MapMarker, the one search class not listed, gets
	 * NONE.
	 */
	private SortOrder resolveMode(Class domainClass) {

		if (Firm.class.equals(domainClass)) {
			return SortOrder.CUSTOM;
		} else if (ContentNode.class.equals(domainClass)
				|| Product.class.equals(domainClass)
				|| Vehicle.class.equals(domainClass)
				|| Brand.class.equals(domainClass)
				|| Theme.class.equals(domainClass)
				|| Person.class.equals(domainClass)
				|| Job.class.equals(domainClass)
				|| LicenseEntry.class.equals(domainClass)) {
			return AppSettings.sortOrder;
		} else if (Talk.class.equals(domainClass)) {
			return SortOrder.CUSTOM;
		} else if (PressInfosEntity.class.equals(domainClass)) {
			return SortOrder.CUSTOM;
		}
		return SortOrder.NONE;
	}

	@Override
	protected boolean needsPreload() {
		return results == null;
	}

	@Override
	protected void preload() {
		AppLogger.logInfo("notifyPreLoadFinish");
		// An empty list means every type returned nothing, so the pager is hidden and its adapter
		// detached before the empty text is shown.
		if (results == null || results.isEmpty()) {
			pager.setVisibility(View.GONE);
			pager.setAdapter(null);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			// The Bundle goes to the adapter, which restores list scroll state into the page built
			// at the saved position.
			pager.setAdapter(new EntityPagerAdapter(this, results, savedState));
			// prevents a second restore
			savedState = null;
			pager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doPreload() throws Exception {
		results = new ArrayList<AbstractMap.SimpleEntry<Class, SectionedAdapter>>();

		// This is the same searchStr parameter that onItemClick later appends as q.
		String searchString = uri.getQueryParameter("searchStr");
		int limit;
		for (Class domainClass : searchClasses) {
			SortOrder sortMode = resolveMode(domainClass);

			SectionProvider sectProvider = null;
			if (sortMode == SortOrder.CUSTOM) {
				sectProvider = createAdapter(domainClass);
			}
			// Firm gets 0; Talk, ContentNode and any NONE-sorted class get -1; the rest get 20.
			// For example, Product gets 20 unless AppSettings.sortOrder is NONE, in which case it
			// gets -1.
			if (domainClass == Firm.class) {
				limit = 0;
			} else if (domainClass == Talk.class
					|| domainClass == ContentNode.class
					|| sortMode == SortOrder.NONE) {
				limit = -1;
			} else {
				limit = 20;
			}

			// A fresh builder per class gives each page its own adapter with a single section for
			// that query.
			SectionedSortAdapter ssma = new SectionedSortAdapter(false);
			SearchQuery query = new SearchQuery(domainClass, searchString);
			ssma.addSection(query, sortMode, limit, null, sectProvider);
			SectionedAdapter searchResults = ssma.build();

			// Types with no matches are skipped, so page positions do not match searchClasses
			// indexes; if only Talk and Product match, Talk is page 0 and Product page 1.
			if (!searchResults.isEmpty()) {
				results.add(new AbstractMap.SimpleEntry<Class, SectionedAdapter>(
						domainClass, searchResults));
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_entity_search, container,
				false);

		pager = (ViewPager) v
				.findViewById(R.id.fragment_entity_search_pager);
		tabStrip = (PagerTabStrip) v
				.findViewById(R.id.fragment_entity_search_title_strip);
		tabStrip.setTextSpacing(60);

		int backgroundColor = ContextCompat.getColor(getContext(),
				R.color.primary_color);

		// darken the primary color by 20% for the tab strip
		float[] hsv = new float[3];
		Color.colorToHSV(backgroundColor, hsv);
		// Scaling the value channel by 0.8 only darkens the color, for example 0.9 becomes 0.72,
		// and the min keeps the result at most 1.
		hsv[2] = Math.min(1, hsv[2] * 0.8f);
		int darkColor = Color.HSVToColor(hsv);

		tabStrip.setBackgroundColor(darkColor);
		tabStrip.setTabIndicatorColor(Color.WHITE);
		tabStrip.setDrawFullUnderline(true);
		emptyView = ViewFinder
				.findTextView(v, R.id.fragment_entity_search_empty);

		// Held until preload hands it to the pager adapter, after which preload clears it.
		savedState = savedInstanceState;
		AppLogger.logInfo("initializeUI: "
				+ (savedState != null ? "restore" : "initial"));

		return v;
	}

	Bundle savedState;

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// The adapter is null when there were no results. Only the current page's list state is
		// saved, together with its pager position, so instantiateItem can restore it on that same
		// page.
		if (pager.getAdapter() != null
				&& pager.getAdapter() instanceof EntityPagerAdapter) {
			EntityPagerAdapter epa = (EntityPagerAdapter) pager.getAdapter();
			ListView lv = epa.getListView(pager.getCurrentItem());
			// lv is null if that page has not been instantiated yet.
			if (lv != null) {
				state.putParcelable("listState", lv.onSaveInstanceState());
				state.putInt("listPos", pager.getCurrentItem());
			}
		}
	}

	@Override
	protected boolean isLoadingRequired() {
		return true;
	}

	@Override
	public int getContentId() {
		return 0;
	}

	@Override
	public void populateMenu(Menu menu) {

	}

	@Override
	public boolean allowsSplash() {
		return false;
	}

	/**
	 * Builds one IndexableListView per result entry when the pager asks for it and remembers it by
	 * position.
	 */
	private final class EntityPagerAdapter extends PagerAdapter {
		final EntitySearchFragment owner;
		final ArrayList<AbstractMap.SimpleEntry<Class, SectionedAdapter>> results;
		/**
		 * Sized by searchClasses, which always has at least results.size() entries, so every page
		 * position fits.
		 */
		final IndexableListView[] listViews = new IndexableListView[searchClasses.length];
		Bundle savedState;

		public EntityPagerAdapter(
				EntitySearchFragment owner,
				ArrayList<AbstractMap.SimpleEntry<Class, SectionedAdapter>> results,
				Bundle savedState) {
			this.owner = owner;
			this.results = results;
			this.savedState = savedState;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			IndexableListView lv = new IndexableListView(getActivity());

			lv.setAdapter(results.get(position).getValue());
			// Fast scroll is enabled only when SectionCheck judges the adapter to have enough
			// sections.
			lv.setFastScrollEnabled(SectionCheck.hasEnoughSections(results.get(
					position).getValue()));

			lv.setOnItemClickListener(owner);
			// Indexed by pager position so that onSaveInstanceState can find the current page's list.
			listViews[position] = lv;

			// If the Bundle lacks either key, it holds no list state and is dropped at once.
			// Otherwise it is kept until the page at the saved position is built, restored into
			// that list, and then dropped so later pages are left alone.
			if (savedState != null) {
				if (savedState.containsKey("listState")
						&& savedState.containsKey("listPos")) {
					if (savedState.getInt("listPos") == position) {
						lv.onRestoreInstanceState(savedState
								.getParcelable("listState"));
						savedState = null;
					}
				} else {
					savedState = null;
				}
			}

			container.addView(lv);
			return lv;
		}

		public IndexableListView getListView(int i) {
			// Out-of-range positions give null instead of throwing.
			if (i >= 0 && i < listViews.length) {
				return listViews[i];
			}
			return null;
		}

		private String titleFor(Class cls) {
			int resId = -1;
			if (Firm.class.equals(cls)) {
				resId = R.string.companies_text;
			} else if (ContentNode.class.equals(cls)) {
				resId = R.string.search_themes_text;
			} else if (Talk.class.equals(cls)) {
				resId = R.string.talks_text;
			} else if (Product.class.equals(cls)) {
				resId = R.string.products_text;
			} else if (Vehicle.class.equals(cls)) {
				resId = R.string.vehicles_text;
			} else if (Brand.class.equals(cls)) {
				resId = R.string.brands_text;
			} else if (Theme.class.equals(cls)) {
				resId = R.string.search_contents_text;
			} else if (Person.class.equals(cls)) {
				resId = R.string.persons_text;
			} else if (PressInfosEntity.class.equals(cls)) {
				resId = R.string.infos_text;
			} else if (Job.class.equals(cls)) {
				resId = R.string.jobs_text;
			} else if (LicenseEntry.class.equals(cls)) {
				resId = R.string.licenses_text;
			} else if (MapMarker.class.equals(cls)) {
				resId = R.string.pois_text;
			}
			// A class with no mapped title keeps resId -1 and gets an empty tab label.
			return resId > 0 ? EyeGuideCFApp.getInstance()
					.getString(resId) : "";
		}

		@Override
		public int getCount() {
			int c = results.size();
			AppLogger.logInfo("count: " + c);
			return c;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the list view itself as the page key, so a view belongs to a
			// key only when they are the same object.
			return view.equals(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleFor(results.get(position).getKey());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are cast to Item here and to BaseEntity below, so every search adapter has to
		// return objects of both types.
		Item item = (Item) parent.getAdapter().getItem(position);
		// Items that resolve to no uri are ignored.
		Uri target = resolveUri(item);
		if (target != null) {
			String query = uri.getQueryParameter("searchStr");
			AnalyticsTracker.getInstance().trackItemFound((BaseEntity) item, query);
			Uri.Builder builder = target.buildUpon();
			// The term is added as q, so for example a target uri gains ?q=term and the opened
			// screen receives the search.
			builder.appendQueryParameter("q", query);
			target = builder.build();
			// Pageable items open with the list adapter and row position, so the next screen also
			// receives the surrounding rows.
			if (item.isPageable()) {
				listener.openUriWithList(target,
						(ListAdapter) parent.getAdapter(), position);
			} else {
				listener.openUri(target);
			}
		}
	}
}
