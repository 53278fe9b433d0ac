/*
 * Lists appointments in one section that is grouped by year and ordered by date key. After each
 * sort it stores the position of the first upcoming appointment as a one-shot default scroll
 * position. An extra menu item opens a confirmation dialog, and confirming requests calendar
 * permission. When the permission result arrives with request code 2, a calendar is looked up and
 * every appointment from today on is inserted into it. A toast then reports whether every insert
 * succeeded.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.appointments.AppointmentFactory;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.holder.ResetHolder;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ExaminationSearch extends BaseListController implements
		ItemListener, AdDisplayHelper.CalendarCallback {

	private final BaseFragment2 context;
	/**
	 * Cached after the first successful lookup so later permission results reuse it; stays null
	 * while no calendar is found, so the lookup is retried.
	 */
	private AdDisplayHelper.CalendarEntry calendar;
	/**
	 * Starts at -1 and gets a new index from onSorted after each sort; getDefaultPosition hands it
	 * out through take() only while isTaken() is false, otherwise it returns -1.
	 */
	private final ResetHolder<Integer> selectedIndex;

	public ExaminationSearch(Uri arguments, ViewHost host, BaseFragment2 context) {
		super(arguments, host, SortOrder.CUSTOM);
		this.context = context;
		this.selectedIndex = new ResetHolder<Integer>(-1);
	}

	@Override
	protected Choice createDefaultFilter() {
		return null;
	}

	@Override
	protected boolean isAlphaSupported() {
		return false;
	}

	@Override
	public String getQuery() {
		return "";
	}

	@Override
	public Class getItemClass() {
		return Appointment.class;
	}

	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosenFilter, SortOrder mode, String alphaFilter) throws Exception {
		// One section built from AppointmentFactory in CUSTOM order; ExaminationComparator
		// supplies both the year sections and the date ordering inside them.
		SectionedSortAdapter sortAdapter = new SectionedSortAdapter(false);
		sortAdapter.addSection(new AppointmentFactory(), SortOrder.CUSTOM, 1, this,
				new ExaminationComparator());
		return sortAdapter;
	}

	@Override
	public Uri getItemUri(Item item) {
		// Only appointments map to an examination URI, built from the item id and its detail id;
		// any other item yields null.
		if (item instanceof Appointment) {
			Appointment appointment = (Appointment) item;
			return UriFactory.examinationUri(item.getId(), appointment
					.getDetail().getId());
		}

		return null;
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
	public void onGroupLoaded(ItemFactory factory, List<Item> result) {

	}

	@Override
	public void onGroupsUpdated(List<SearchGroup> groups) {
	}

	@Override
	public void onSorted(List<Item> result) {
		// Recomputed on every sort, so the default position follows the current result and the
		// current time.
		selectedIndex.setValue(findUpcomingIndex(result));
	}

	@Override
	protected void saveExtras(JSONObject json) {

	}

	@Override
	protected void loadExtras(JSONObject json) {

	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}

	@Override
	public void updateMenu(Menu menu) {
		super.updateMenu(menu);

		// updateMenu can run several times on the same menu, and this check keeps the reminder
		// item from being added twice.
		if (menu.findItem(R.id.custom_menu_add_reminder) != null) {
			return;
		}

		final int order = 0;
		final int group = 0;
		MenuItem item = menu.add(group, R.id.custom_menu_add_reminder, order,
				R.string.examination_add_reminder);
		item.setIcon(R.drawable.navbaradd);
		// setShowAsAction exists only from API level 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			item.setShowAsAction(2);
		}
		item.setVisible(true);
	}

	@Override
	public Uri getMenuUri(int itemId) {

		// The reminder dialog is shown as a side effect; this method returns null for every item
		// id, including this one.
		if (itemId == R.id.custom_menu_add_reminder) {
			showReminderDialog();
		}

		return null;
	}

	private void showReminderDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				context.getActivity());
		alert.setTitle(context.getString(R.string.reminders_text));
		alert.setMessage(context.getString(R.string.examinations_add_message));

		alert.setPositiveButton(context.getString(R.string.ok_text), new ConfirmListener(this));

		alert.setNegativeButton(context.getString(R.string.cancel_text), new CancelListener(this));

		alert.create().show();
	}

	final void requestCalendarPermission() {
		// Request code 2 must match the check in onPermissionResult, or the export never starts.
		PermissionUtils.requestCalendarPermission(context, 2,
				R.string.permission_desc_calendar);
	}

	@Override
	public void onPermissionResult(int requestCode) {
		// Results for other request codes belong to other callers and are ignored.
		if (requestCode != 2) {
			return;
		}

		if (calendar == null) {
			calendar = AdDisplayHelper.findCalendar(context.getContext());
		}

		if (calendar == null) {
			Toast.makeText(context.getContext(),
					R.string.examination_no_calendar,
					Toast.LENGTH_LONG).show();
			return;
		}

		addExaminationsToCalendar(calendar);
	}

	private void addExaminationsToCalendar(AdDisplayHelper.CalendarEntry calendar) {

		// Only hours, minutes and seconds are reset, so appointments after roughly the start of
		// today are exported, including those earlier today. findUpcomingIndex compares against
		// the current time instead.
		Date today = new Date();
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);

		// Stays true when no appointment qualifies, so the success toast also appears when nothing
		// was inserted.
		boolean success = true;
		for (int i = 0; i < getCurrentResult().getCount(); i++) {
			Object obj = getCurrentResult().getItem(i);
			if (obj instanceof Appointment) {
				Appointment appointment = (Appointment) obj;

				if (appointment.getDate().after(today)) {
					// A failed insert does not stop the loop; the remaining appointments are still
					// tried and only the final toast changes.
					if (!addToCalendar(calendar, appointment)) {
						success = false;
					}
				}
			}
		}

		if (success) {
			Toast.makeText(context.getContext(),
					R.string.examinations_added_to_calendar, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(context.getContext(),
					R.string.examination_not_added_to_calendar,
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean addToCalendar(AdDisplayHelper.CalendarEntry calendar,
			Appointment appointment) {

		Long id = AdDisplayHelper.insertEvent(
				context.getActivity(), appointment, calendar);

		// A null or non-positive id from insertEvent counts as a failed insert.
		return id != null && id > 0;
	}

	@Override
	public int getDefaultPosition() {
		if (selectedIndex.isTaken()) {
			return -1;
		} else if (!selectedIndex.isTaken()) {
			return selectedIndex.take();
		}

		return -1;
	}

	/**
	 * Uses the year string as section title, key and label, which gives one section per year, and
	 * orders items by date key within it. Every cast assumes the list holds only Appointment
	 * items.
	 */
	public static class ExaminationComparator implements SectionProvider {

		@Override
		public String sectionTitleOf(List<Item> result, Item item) {
			Appointment app = (Appointment) item;
			return app.getYear();
		}

		@Override
		public String sectionKeyOf(List<Item> result, Item item) {
			Appointment app = (Appointment) item;
			return app.getYear();
		}

		@Override
		public String sectionLabelOf(List<Item> result, Item item) {
			Appointment app = (Appointment) item;
			return app.getYear();
		}

		@Override
		public int compare(Item lhs, Item rhs) {

			Appointment left = (Appointment) lhs;
			Appointment right = (Appointment) rhs;

			return (left.getDateKey().compareTo(right.getDateKey()));
		}
	}

	/**
	 * Walks the list, where the index counts separators too, and stops at the first appointment
	 * not before now. It returns that index, or the index of the separator directly before it, and
	 * -1 when every appointment is past. Example: [Separator, past A, Separator, future B] gives
	 * 2, and [past A, future B] gives 1.
	 */
	public static int findUpcomingIndex(List<Item> items) {

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(new Date());
		int index = 0;
		for (Item item : items) {
			if (item instanceof Appointment) {
				Appointment app = (Appointment) item;
				cal2.setTime(app.getDate());

				if (cal2.before(cal1)) {

				} else {
					// a separator directly before the first upcoming appointment is selected instead
					if (index >= 1 && items.get(index - 1) instanceof Separator) {
						return index - 1;
					} else {
						return index;
					}
				}
			}

			index++;
		}

		return -1;
	}
}
