/*
 * Lists talks, optionally narrowed to stands and themes taken from the URI, and shown in undated,
 * single-date or "upcoming" mode. The constructor reads these from the query parameters.
 * createRequest wraps the talk source in a DateLoader for dated modes and registers this class as
 * callback and item listener. In undated mode onSorted records the position of today's section,
 * and getDefaultPosition hands it out once. In dated modes, updateHeader builds the text used as
 * the empty message.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import common.util.text.StringUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.core.data.model.talk.DateLoader;
import de.teldatix.android.eyeguidecf.core.data.model.talk.DateLoader.Callback;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationGroup;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.holder.ResetHolder;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.CustomCategoryOption;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class DateRoute extends SortedSearch implements Callback, ItemListener {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

	/**
	 * One-shot holder for today's section index; starts at -1.
	 */
	private final ResetHolder<Integer> selectedIndex;
	private final CustomCategoryOption filter;
	/**
	 * Set by onGroupLoaded; gates supportsAlphaFilter together with the "filterEnabled" config
	 * flag.
	 */
	private boolean filterAvailable;
	private boolean upcoming;

	private String headerText;

	/**
	 * Stand ids from the "atStand" parameter, or null when absent; non-null disables filtering and
	 * top-level tracking.
	 */
	private final String[] standIds;
	final String[] themeIds;

	private Date date;

	/**
	 * Returns the position of "today"-section. If no match was found, it
	 * returns -1.
	 * 
	 * @param dataset
	 *            dataset to match
	 * @return position of "today"-section
	 */
	public static int indexOfToday(List<Item> dataset) {
		// Both calendars use the default time zone; a talk matches when its start falls on today's
		// year and day of year.
		Calendar today = Calendar.getInstance();
		Calendar current = Calendar.getInstance();

		today.setTime(new Date());

		int pos = 0;

		for (Item item : dataset) {
			if (item instanceof Talk) {
				Talk talk = (Talk) item;
				final Date startDate = talk.getStartDate();

				current.setTime(startDate);

				if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)
						&& today.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {

					// Steps back onto a separator header if one precedes the match. For
					// [Separator, talk yesterday, Separator, talk today] the match is at 3 and 2
					// is returned. Non-Talk items still advance pos.
					return pos >= 1 && dataset.get(pos - 1) instanceof Separator ? pos - 1 : pos;
				}
			}
			pos++;
		}
		return -1;
	}

	public DateRoute(Uri uri, ViewHost host) {
		super(uri, host, SortOrder.NONE);
		this.themeIds = UriFactory.idsFrom(uri);
		// "upcoming" selects upcoming mode; any other value is parsed as yyyy-MM-dd. A parse
		// failure is only logged, leaving date null and the route in undated mode.
		final String d = uri.getQueryParameter("date");
		if (!StringUtils.isEmpty(d)) {
			if ("upcoming".equals(d)) {
				date = null;
				upcoming = true;
			} else {
				try {
					date = dateFormat.parse(d);
				} catch (ParseException e) {
					AppLogger.logErrorFor(DateRoute.class, e);
				}
				upcoming = false;
			}
		}
		// The category option is switched on only in a dated or upcoming mode.
		filter = new CustomCategoryOption(date != null || upcoming);
		selectedIndex = new ResetHolder<Integer>(-1);

		String atStand = uri.getQueryParameter("atStand");
		if (!StringUtils.isEmpty(atStand)) {
			// stand ids are separated by line separators
			standIds = atStand.split("\u2028");
		} else {
			standIds = null;
		}
		filterAvailable = false;
	}

	@Override
	public SortOrder[] getSortModes() {
		return new SortOrder[] { SortOrder.NONE };
	}

	@Override
	public String getEmptyMessage() {
		// With a filter present the base message is used; otherwise the header built in
		// updateHeader, which stays null until that callback runs.
		return hasFilter() ? super.getEmptyMessage() : headerText;
	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}

	@Override
	public Class getItemClass() {
		return Talk.class;
	}

	@Override
	public boolean supportsAlphaFilter() {
		return filterAvailable && EyeGuideCFApp.getInstance().getMainConfig().getBoolean("filterEnabled", false);
	}
	
	@Override
	public void onResume() {
		// Tracking fires only when no date, mode, theme or stand narrows the list.
		if (!upcoming && date == null && themeIds == null && standIds == null) {
			// now, we are definitely at top level
			AnalyticsTracker.getInstance().trackListView(getItemClass());
		}
	}
	
	@Override
	protected Choice createDefaultFilter() {
		return new Choice();
	}

	@Override
	public String getQuery() {
		return "";
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosen,
			SortOrder sortOrder, String query) throws Exception {

		ItemFactory originalSource;

		// A null or empty choice loads talks by stand and theme ids; otherwise the choice supplies
		// the factory and those ids are not used.
		if (Choice.isNullOrEmpty(chosen)) {
			originalSource = new ItemLoader(standIds, themeIds);
		} else {
			originalSource = chosen.getFactory(Talk.class);
		}

		ItemFactory source;
		// A null date together with this as callback gives the upcoming variant; DateLoader
		// reports back through updateHeader.
		if (upcoming) {
			source = new DateLoader(null, originalSource, this);
		} else if (date != null) {
			source = new DateLoader(date, originalSource, this);
		} else {
			source = originalSource;
		}

		SectionedSortAdapter daily = new SectionedSortAdapter(false);

		// Upcoming mode always uses CUSTOM order and ignores the requested one; the section key is
		// 0.
		daily.addSection(source, upcoming ? SortOrder.CUSTOM : sortOrder,
				Integer.valueOf(0), this, filter);

		return daily;
	}

	@Override
	public void onGroupsUpdated(List<SearchGroup> list) {
	}

	@Override
	protected boolean isAlphaSupported() {
		return false;
	}

	@Override
	public Uri getItemUri(Item item) {
		if (item instanceof Talk) {
			Talk talk = (Talk) item;
			return UriFactory.atStandUri(talk.getId());
		}
		return null;
	}

	@Override
	public int getDefaultPosition() {
		// Only in undated mode, and only while isTaken() is false, is the stored index of today
		// returned through take().
		return !upcoming && date == null
				&& !selectedIndex.isTaken() && !selectedIndex.isTaken() ? selectedIndex.take() : -1;
	}
	
	@Override
	protected void loadExtras(JSONObject data) {
		
	}

	@Override
	protected void saveExtras(JSONObject data) {
		
	}

	@Override
	public String getSortLabel() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return "";
	}
	
	@Override
	public void updateHeader(Date next) {
		// Dated modes combine whats_next_top with either whats_next_over when next is null, or
		// whats_next_exist with "$(DATE)" replaced by next in the local date format.
		if (upcoming || date != null) {
			headerText = EyeGuideCFApp.getInstance().getString(R.string.whats_next_top);

			if (next == null) {
				headerText += " "
						+ EyeGuideCFApp.getInstance().getString(
								R.string.whats_next_over);
			} else {
				headerText += " "
						+ EyeGuideCFApp.getInstance().getString(
								R.string.whats_next_exist);
				headerText = headerText.replace("$(DATE)",
						DateUtils.getLocalDateFormat().format(next));
			}
		} else {
			headerText = super.getEmptyMessage();
		}
	}

	@Override
	public void onSorted(List<Item> dataset) {
		// Recorded only in undated mode and only until taken, so later re-sorts don't move the
		// initial scroll position.
		if (!upcoming && date == null && !selectedIndex.isTaken()) {
			selectedIndex.setValue(indexOfToday(dataset));
		}
	}

	@Override
	public void onGroupLoaded(ItemFactory source, List<Item> dataset) {
		// Filtering needs no stand restriction plus either an ExaminationGroup source or at least
		// 10 items; 9 items from another source leave it off.
		filterAvailable = (standIds == null) && ((source instanceof ExaminationGroup) || (dataset.size() >= 10));
	}
}
