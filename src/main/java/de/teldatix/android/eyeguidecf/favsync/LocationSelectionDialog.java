/*
 * Presents a hall and stand picker built from WheelViews over database cursors and reports the
 * chosen stand to a LocationDialogBridge. Wheel scrolls and restoration set flags that
 * startNextTask turns into one step per call, checked in the order hall, category, stand
 * preselection. A task of that kind that is still running is only cancelled, and its onCancelled
 * callback re-enters startNextTask. Restoring moves the hall wheel to the saved or initial hall,
 * reloads the stands, and then PreselectTask selects the saved stand and ends restoring.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.WheelCursorAdapter;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.db.MapManager;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The {@link LocationSelectionDialog} is a special implementation of {@link AlertDialog} that acts like an alert
 * dialog that is designed to manage a wheel picker for all location selection attributes (hall, stand, category).
 */

public class LocationSelectionDialog extends AlertDialog implements OnWheelScrollListener, View.OnClickListener {
	/**
	 * Owned by this dialog: closed in onStop and queried again by restoreAdapters when found
	 * closed.
	 */
	private Cursor hallCursor;
	private Cursor standCursor;
	private Cursor categoryCursor;

	private WheelView hallWheel;
	private WheelView standWheel;
	private WheelView categoryWheel;

	private View contentView;

	private WheelCursorAdapter hallAdapter;
	private WheelCursorAdapter standAdapter;
	private WheelCursorAdapter categoryAdapter;

	/**
	 * Each field is non-null from the task's start until its onPostExecute or onCancelled resets
	 * it; categoryTask holds the PreselectTask. startNextTask reads these fields to decide whether
	 * to start a task or cancel one.
	 */
	private AsyncTask hallTask;
	private AsyncTask standTask;
	private AsyncTask categoryTask;

	private volatile boolean hallChanged;
	private volatile boolean categoryChanged;

	/**
	 * True from restoreLocation until PreselectTask ends; while set, the tasks take the hall and
	 * stand from savedLocation or initialLocation instead of the wheels.
	 */
	private volatile boolean restoring;
	private volatile boolean preselectPending;

	private Stand savedLocation;
	private String initialLocation;

	final DialogInterface.OnDismissListener dismissListener;

	Button locationButton;
	ProgressBar progressBar;
	Button qrCodeButton;

	final LocationDialogBridge bridge;
	private Context context;

	/**
	 * Set in onStop and reset by restoreLocation; while true, startNextTask returns at once, so
	 * late task callbacks start no further work.
	 */
	private boolean dismissed = false;

	public static enum LocationAction {
		DISMISS, IGNORE, ENTER_WAIT_MODE;
	}

	public interface LocationDialogBridge {
		public LocationAction onLocationSelected(String standId, String value, String tag);

		public boolean hasLocationButton();

		public LocationAction getLocationButtonAction();

		public String getLocationButtonLabel();

		String getTitle();

		boolean isQrCodeEnabled();

		void onQrCodeClicked();

		void onCancelled();
	}

	public LocationSelectionDialog(Context context, String selectedLocation, LocationDialogBridge bridge, OnDismissListener dismissListener) {
		super(context);

		if (bridge == null) {
			throw new RuntimeException("interfaceBridge can't be NULL");
		}

		this.bridge = bridge;
		this.context = context;
		if (selectedLocation != null) {
			// Non-breaking spaces become plain spaces, so the name compares equal to hall names
			// that use plain spaces in the adapter and in saved locations.
			initialLocation = selectedLocation.replaceAll("\u00A0", " ");
		}
		this.dismissListener = dismissListener;
		setupViews();
	}

	/**
	 * Receives both dialog buttons through LocationDialogShowListener and the location and QR
	 * buttons through build; since none of them dismisses on its own, each branch decides whether
	 * the dialog closes.
	 */
	public void onClick(View view) {
		if (view.equals(getButton(BUTTON_POSITIVE))) {
			String hallId = "";
			String standId = "";
			if (hallAdapter.getItemCount() > 0) {
				hallId = hallAdapter.getNameAt(hallWheel.getCurrentItem());
			}
			categoryAdapter.getItemCount();

			if (standAdapter.getItemCount() > 0) {
				standId = standAdapter.getIdAt(standWheel.getCurrentItem());
			}

			// The dialog stays open when both ids are empty, when findStandId returns null, or
			// when the bridge answers IGNORE.
			if (!TextUtils.isEmpty(hallId) || !TextUtils.isEmpty(standId)) {
				AppLogger.logInfo("Location selected: " + hallId + ", , " + standId);
				String searchedStandId = FeatureFlags.INSTANCE.findStandId(hallId, standId);
				AppLogger.logInfo("Stand id retrieved: " + searchedStandId);
				if (searchedStandId != null) {
					Stand stand = FeatureFlags.INSTANCE.getStand(searchedStandId);
					LocationAction action = bridge.onLocationSelected(searchedStandId, stand.getValue(), stand.getTag());
					switch (action) {
					case DISMISS:
						dismiss();
						break;
					// Wait mode disables the wheels, both dialog buttons and the location button
					// and shows the progress bar, but leaves the dialog open.
					case ENTER_WAIT_MODE:
						hallWheel.setEnabled(false);
						standWheel.setEnabled(false);
						categoryWheel.setEnabled(false);
						getButton(BUTTON_POSITIVE).setEnabled(false);
						getButton(BUTTON_NEGATIVE).setEnabled(false);
						locationButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		} else if (view.equals(getButton(BUTTON_NEGATIVE))) {
			cancel();
		} else if (view.equals(locationButton)) {
			// For actions other than DISMISS this click has no effect here.
			if (bridge.getLocationButtonAction() == LocationAction.DISMISS) {
				dismiss();
			}
		} else if (view.equals(qrCodeButton)) {
			dismiss();
			bridge.onQrCodeClicked();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// restoreLocation runs on every start, so a dialog shown again rebuilds its adapters and
		// returns to the saved location.
		restoreLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Set first so that the callbacks of the tasks cancelled below start no new loads.
		dismissed = true;
		// Adapters are detached before their cursors close, so the wheels never draw from a closed
		// cursor.
		hallWheel.setViewAdapter(null);
		standWheel.setViewAdapter(null);
		categoryWheel.setViewAdapter(null);

		cancelTasks();

		hallCursor.close();
		if (categoryCursor != null) {
			categoryCursor.close();
		}
		if (standCursor != null) {
			standCursor.close();
		}

		hallAdapter.clear();
		categoryAdapter.clear();
		standAdapter.clear();
	}

	/**
	 * One step of the load chain: a hall change, else a category change, else a pending stand
	 * preselection, else a full redraw of all wheels. If a task of the chosen kind is still
	 * running it is only cancelled; its onCancelled clears the field and calls back here, and that
	 * call starts a fresh task with current values. Each task calls this again when it finishes,
	 * so the steps follow one another.
	 */
	private synchronized void startNextTask() {
		if (dismissed) {
			return;
		}
		if (hallChanged) {
			if (hallTask != null) {
				hallTask.cancel(false);
				// wait for callback
			} else {
				hallChanged = false;
				hallTask = new HallLoadTask();
				// While restoring with a target, the saved hall wins over the initial hall;
				// otherwise the wheel's current hall is used. Example: restoring with
				// savedLocation null and initialLocation "B" loads the stands of hall "B".
				EyeGuideCFApp.getInstance().executeTask(hallTask, new String[] { restoring && (savedLocation != null || initialLocation != null) ? savedLocation != null ? savedLocation.getHall() : initialLocation : hallAdapter.getNameAt(hallWheel.getCurrentItem()) });
			}
		} else if (categoryChanged) {
			if (standTask != null) {
				standTask.cancel(false);
			} else {
				categoryChanged = false;
				standTask = new StandLoadTask();
				// The second argument is the category id of the saved stand while restoring, else
				// the category wheel's name; StandLoadTask reads only the hall.
				EyeGuideCFApp.getInstance().executeTask(standTask, new String[] { hallAdapter.getNameAt(hallWheel.getCurrentItem()), restoring && savedLocation != null ? categoryAdapter.getIdFor(savedLocation.getStand()) : categoryAdapter.getNameAt(categoryWheel.getCurrentItem()) });
			}
		} else if (preselectPending) {
			if (categoryTask != null) {
				categoryTask.cancel(false);
			} else {
				preselectPending = false;
				categoryTask = new PreselectTask();
				EyeGuideCFApp.getInstance().executeTask(categoryTask, new Object[0]);
			}
		} else if (!dismissed) {
			hallWheel.invalidateWheel(true);
			categoryWheel.invalidateWheel(true);
			standWheel.invalidateWheel(true);
		}
	}

	private void setupViews() {
		contentView = getLayoutInflater().inflate(R.layout.dialog_location_selection, null);

		hallWheel = (WheelView) contentView.findViewById(R.id.hall);
		standWheel = (WheelView) contentView.findViewById(R.id.stand);
		categoryWheel = (WheelView) contentView.findViewById(R.id.cat);

		hallAdapter = new WheelCursorAdapter(getContext(), "HALLE");
		standAdapter = new WheelCursorAdapter(getContext(), "NAME");
		categoryAdapter = new WheelCursorAdapter(getContext(), "NAME");

		// The category wheel is hidden, yet it still gets an adapter and a scroll listener, and
		// startNextTask and StandLoadTask read its adapter.
		categoryWheel.setVisibility(View.GONE);

		hallCursor = FeatureFlags.INSTANCE.queryHalls();
		hallAdapter.setCursor(hallCursor);
		hallWheel.setViewAdapter(hallAdapter);
		standWheel.setViewAdapter(standAdapter);
		categoryWheel.setViewAdapter(categoryAdapter);

		hallWheel.addScrollingListener(this);
		categoryWheel.addScrollingListener(this);

		if (hallAdapter.getItemCount() > 0) {
			hallWheel.setCurrentItem(0);
			String selectedHallKey = hallAdapter.getNameAt(hallWheel.getCurrentItem());
			categoryCursor = FeatureFlags.INSTANCE.queryStands(selectedHallKey);
			categoryAdapter.setCursor(categoryCursor);
			categoryWheel.invalidateWheel(true);
			categoryAdapter.getItemCount();
			// The key is always empty here, so the unfiltered stand query for the first hall runs.
			String selectedCategoryKey = "";

			standAdapter.clear();

			if (!TextUtils.isEmpty(selectedCategoryKey)) {
				standCursor = FeatureFlags.INSTANCE.queryStandsFiltered(selectedHallKey, selectedCategoryKey);
				standAdapter.setCursor(standCursor, selectedCategoryKey);
			} else {
				standCursor = FeatureFlags.INSTANCE.queryStands(selectedHallKey);
				standAdapter.setCursor(standCursor, selectedCategoryKey);
			}
			standWheel.invalidateWheel(true);

			if (standAdapter.getItemCount() > 0) {
				standWheel.setCurrentItem(0);
			}
		}

		locationButton = (Button) contentView.findViewById(R.id.dialog_location_selection_location_bt);

		if (bridge.hasLocationButton()) {
			locationButton.setTag(this);
			locationButton.setText(bridge.getLocationButtonLabel());
			locationButton.setVisibility(View.VISIBLE);
		} else {
			locationButton.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) contentView.findViewById(R.id.dialog_location_selection_progress_bar);

		qrCodeButton = (Button) contentView.findViewById(R.id.dialog_location_selection_qrcode_bt);
		qrCodeButton.setVisibility(bridge.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
	}

	private void restoreAdapters() {
		if (hallCursor.isClosed()) {
			hallCursor = FeatureFlags.INSTANCE.queryHalls();
			hallAdapter.setCursor(hallCursor);
		}
		if (hallWheel.getViewAdapter() == null) {
			if (hallAdapter != null) {
				hallWheel.setViewAdapter(hallAdapter);
			}
		}
		if (categoryWheel.getViewAdapter() == null) {
			if (categoryAdapter != null) {
				categoryWheel.setViewAdapter(categoryAdapter);
			}
		}
		if (standWheel.getViewAdapter() == null) {
			if (standAdapter != null) {
				standWheel.setViewAdapter(standAdapter);
			}
		}
	}

	/**
	 * Tries to cancel all running tasks and returns <code>true</code> if at least one task was running.
	 * 
	 * @return <code>true</code> if at least one task was running.
	 */
	private boolean cancelTasks() {
		boolean hasTask = false;
		if (hallTask != null && hallTask.cancel(false)) {
			hasTask = true;
		}
		if (standTask != null && standTask.cancel(false)) {
			hasTask = true;
		}
		if (categoryTask != null && categoryTask.cancel(false)) {
			hasTask = true;
		}

		// All pending flags are cleared too, so nothing is restarted from the cancelled tasks'
		// callbacks.
		restoring = false;
		preselectPending = false;
		categoryChanged = false;
		hallChanged = false;

		return hasTask;
	}

	/**
	 * Looks up the stand of the map's current target and starts a restore when a saved or initial
	 * location exists. Example: initial hall "A" with the current target in hall "B" drops
	 * savedLocation, so only hall "A" is restored and no stand is preselected. When the target has
	 * no place id, savedLocation keeps its previous value.
	 */
	public void restoreLocation() {
		dismissed = false;
		String currentStand = null;

		if (MapManager.getInstance().getCurrentTarget() != null && MapManager.getInstance().getCurrentTarget().getPlace() != null) {
			currentStand = MapManager.getInstance().getCurrentTarget().getPlace().getId();
		}

		restoreAdapters();

		if (!TextUtils.isEmpty(currentStand)) {
			savedLocation = FeatureFlags.INSTANCE.getStandLocation(currentStand);
			if (initialLocation != null && !savedLocation.getHall().equals(initialLocation)) {
				savedLocation = null;
			}
		}

		if (savedLocation != null || initialLocation != null) {
			restoring = true;
			hallChanged = true;
			startNextTask();
		}
	}

	/**
	 * Must run before show: it sets the content view, a title ending in a colon, the listeners and
	 * both buttons. The buttons get null handlers here and are rerouted to onClick by
	 * LocationDialogShowListener once they exist.
	 */
	public LocationSelectionDialog build() {
		setView(contentView);
		setTitle((bridge.getTitle() != null ? bridge.getTitle() : context.getString(R.string.select_location_text)) + ":");
		setOnDismissListener(dismissListener);
		setOnCancelListener(new LocationDialogCancelListener(LocationSelectionDialog.this));
		locationButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);
		setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_text), (DialogInterface.OnClickListener) null);
		setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_text), (DialogInterface.OnClickListener) null);
		setOnShowListener(new LocationDialogShowListener(LocationSelectionDialog.this));
		return this;
	}

	/**
	 * Only finished scrolls trigger loads. Scrolling the hall wheel also drops initialLocation, so
	 * later restores no longer return to the hall passed in.
	 */
	public void onScrollingFinished(WheelView wheel) {
		if (wheel.equals(hallWheel)) {
			hallChanged = true;
			initialLocation = null;
			startNextTask();
		} else if (wheel.equals(categoryWheel)) {
			categoryChanged = true;
			startNextTask();
		}
	}

	public void onScrollingStarted(WheelView wheel) {
	}

	private class HallLoadTask extends AsyncTask<String, Object, Cursor> {

		@Override
		protected Cursor doInBackground(String... params) {
			String hallKey = params[0];
			if (isCancelled())
				return null;
			return FeatureFlags.INSTANCE.queryStands(hallKey);
		}

		@Override
		protected void onCancelled(Cursor stands) {
			// A cursor loaded by a task cancelled mid-query is closed here; super then calls the
			// no-argument onCancelled, which continues the chain.
			if (stands != null) {
				stands.close();
			}
			super.onCancelled(stands);
		}

		@Override
		protected void onCancelled() {
			hallTask = null;
			startNextTask();
		}

		@Override
		protected void onPreExecute() {
			standWheel.stopScrolling();
			categoryWheel.stopScrolling();

			if (restoring) {
				if (savedLocation != null || initialLocation != null) {
					int pos = hallAdapter.indexOf(savedLocation != null ? savedLocation.getHall() : initialLocation);
					// If the target hall is not among the wheel's entries, the task cancels
					// itself, so onCancelled clears hallTask and the chain continues without
					// loading stands.
					if (pos != -1) {
						hallWheel.setCurrentItem(pos);
						hallWheel.invalidateWheel(false);
					} else {
						// wheel item can't be found
						this.cancel(false);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Cursor stands) {
			// The previous stand index is kept while it is in range and otherwise clamped to the
			// last entry: index 7 with 5 new stands becomes 4.
			int selectedStand = standWheel.getCurrentItem();
			standCursor.close();
			standCursor = stands;
			standAdapter.setCursor(standCursor);
			standWheel.invalidateWheel(false);
			if (selectedStand < standAdapter.getItemCount()) {
				standWheel.setCurrentItem(selectedStand);
			} else {
				standWheel.setCurrentItem(standAdapter.getItemCount() - 1);
			}
			if (restoring) {
				preselectPending = true;
			}

			hallTask = null;

			startNextTask();
		}

	}

	private class StandLoadTask extends AsyncTask<String, Object, Cursor> {

		private String filter;
		@Override
		protected Cursor doInBackground(String... params) {
			String hall = params[0];
			// filter is reset to null just before it is tested, so the unfiltered query always
			// runs and the adapter receives a null filter.
			filter = null;

			if (isCancelled()) {
				return null;
			}
			if (!TextUtils.isEmpty(filter)) {
				return FeatureFlags.INSTANCE.queryStandsFiltered(hall, filter);
			} else {
				return FeatureFlags.INSTANCE.queryStands(hall);
			}
		}

		@Override
		protected void onCancelled() {
			standTask = null;
			startNextTask();
		}

		@Override
		protected void onPreExecute() {
			standWheel.stopScrolling();
			if (restoring) {
				if (savedLocation != null) {
					String restoreTo = categoryAdapter.getIdFor(savedLocation.getStand());
					int pos = categoryAdapter.indexOf(restoreTo);
					if (pos != -1) {
						categoryWheel.setCurrentItem(pos);
						categoryWheel.invalidateWheel(false);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Cursor stands) {
			int selectedItem = standWheel.getCurrentItem();
			standCursor.close();
			standCursor = stands;
			standAdapter.setCursor(standCursor, filter);
			standWheel.setEnabled(true);
			standWheel.invalidateWheel(false);
			// With an empty list the stand index is left as it was.
			if (standAdapter.getItemCount() > 0) {
				if (selectedItem < standAdapter.getItemCount()) {
					standWheel.setCurrentItem(selectedItem);
				} else {
					standWheel.setCurrentItem(standAdapter.getItemCount() - 1);
				}
			}
			standTask = null;

			if (restoring) {
				preselectPending = true;
			}

			startNextTask();
		}

	}

	/**
	 * Last restore step: selects the saved stand on the UI thread and ends restoring, whether it
	 * completes or is cancelled.
	 */
	private class PreselectTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onCancelled() {
			categoryTask = null;
			restoring = false;
			startNextTask();
		}

		@Override
		protected void onPostExecute(Object arg0) {
			standWheel.invalidateWheel(false);
			categoryTask = null;
			restoring = false;
			startNextTask();
		}

		@Override
		protected void onPreExecute() {
			standWheel.stopScrolling();
			if (restoring) {
				if (savedLocation != null) {
					int pos = standAdapter.indexOf(savedLocation.getStand());
					if (pos != -1) {
						standWheel.setCurrentItem(pos);
						standWheel.invalidateWheel(false);
					}
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
	}

}
