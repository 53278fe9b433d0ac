/*
 * Shows one talk's details, or an appointment built from an examination and a child, together with
 * its sessions, speakers, sponsors, hosts, review questions, reservation and calendar actions.
 * createContentView loads the talk from the fragment uri, finds the views and assigns `handler`.
 * doPreload then fills `persons`, `hosts`, `reviews`, `reviewAnswers` and `resources`, and preload
 * binds those lists and the talk's own fields into the views. The fragment listens for clicks on
 * its own buttons, and onClick dispatches by view identity. Reservation requests and the profile
 * request store their task in `activeTask`, and onStop cancels it. Review answers, comments and
 * the done marker are stored as app preferences under keys that include today's date, so a review
 * restarts on each new day.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.dialogs.DialogFactory;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.content.ReviewManager;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.data.loader.answer.Answer;
import de.teldatix.android.eyeguidecf.data.loader.answer.AnswerLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.model.base.Flags;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.rating.RatingsEntity;
import de.teldatix.android.eyeguidecf.data.db.model.rating.RatingsLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChildManager;
import de.teldatix.android.eyeguidecf.db.DownloadItem;
import de.teldatix.android.eyeguidecf.data.service.Reservations;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DetailItemView;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the click listener on most buttons of the layout; onClick compares the clicked
 * view against each field to decide what to do.
 */
public class TalkDetailsFragment extends BaseDetailFragment implements View.OnClickListener {
	private TextView subtitleText;
	private Button parentTalkButton;
	private Button exportTalkButton;
	private Button exportAddressButton;
	private Button openAddressButton;
	private Button beginButton;
	private Button addReminderButton;
	private Button votingButton;
	private TextView categoryName;
	/**
	 * Either a plain Talk or an Appointment wrapping one; null when the loader found nothing, in
	 * which case doPreload skips loading and preload shows the not-found dialog.
	 */
	Talk talk;
	private List<Person> persons;
	private List<Firm> hosts;
    private List<RatingsEntity> reviews;
	/**
	 * Maps a rating id to its answer choices; it holds only non-empty lists and stays null until
	 * the first rating with answers is found.
	 */
	private Map<String, List<Answer>> reviewAnswers;
    /**
     * Set once the review views are added, so a repeated preload does not add them a second time.
     */
    private boolean reviewsShown = false;
	private TextView reservationButton;
	private TextView reservationText;
	private View infoClicker;
	private Button infoMoreButton;
	/**
	 * Last known sign-up state; it is seeded from the cached status in checkReservationStatus and
	 * decides which action onReservationClicked takes.
	 */
	boolean reserved;
	/**
	 * Holds the status or profile request that was started most recently, so onStop can cancel it
	 * when the fragment stops.
	 */
	private AsyncTask<String, Void, Object> activeTask;
	/**
	 * Created on the thread that runs createContentView; updateReservationText posts its view
	 * changes through it.
	 */
	Handler handler;
	private ObjectAnimator pulseAnimator;

	/**
	 * Found on the first calendar permission grant and reused for later exports.
	 */
	private AdDisplayHelper.CalendarEntry calendarEntry = null;

	/** Hides the keyboard after the name dialog closes. */
	final Runnable dismissRunnable = new HideKeyboardRunnable(this);

    /**
     * The five star buttons in one review row; star i is drawn filled when the stored rating is
     * greater than i.
     */
    final int[] starIds = {
        R.id.detail_view_review_star1,
        R.id.detail_view_review_star2,
        R.id.detail_view_review_star3,
        R.id.detail_view_review_star4,
        R.id.detail_view_review_star5,
    };

	/**
	 * Kept so a repeated preload with a null talk does not open a second not-found dialog.
	 */
	private AlertDialog notFoundDialog;

    private void requestCalendar() {
        // Request code 2 is the one onPermissionGranted and its calendar branch look for.
        PermissionUtils.requestCalendarPermission(this, 2, R.string.permission_desc_calendar);
    }

    /**
     * The voting button needs both a voting link for the talk's location and flag 128 on the talk.
     * Long text is reached by tapping the info area, which needs a different mechanism depending
     * on the platform level.
     */
    private void setupVotingAndInfo() {
		final String votingLink = AppSettings.getVotingLink(talk.getLocationId());
		final boolean votingAvailable = ((votingLink != null) && talk.hasFlag(128));
		votingButton.setVisibility(votingAvailable ? View.VISIBLE : View.GONE);

		if ((talk.getLongText() != null) && !TextUtils.isEmpty(talk.getLongText())) {
			infoMoreButton.setVisibility(View.VISIBLE);
			// Below API 21 a separate overlay view is shown and brought above the web view to
			// catch taps; from 21 on, the web view itself gets a TouchTracker.
			if (Build.VERSION.SDK_INT < 21) {
				infoClicker.setVisibility(View.VISIBLE);
				infoClicker.bringToFront();
			} else {
				webView.setOnTouchListener(new TouchTracker());
			}
		}
	}

	/**
	 * Only talks whose maximum participant count is above zero have a reservation area; for all
	 * other talks the area is hidden and nothing is requested.
	 */
	private void checkReservationStatus() {
		AppLogger.logInfo("checkReservationStatus start");
		final String id = talk.getId();
		final int maxUser = talk.getMaxParticipants();
		final boolean hasReservation = (maxUser > 0);

		setReservationVisible(hasReservation);

		if (!hasReservation) {
			return;
		}

		// The cached status sets `reserved` and the text at once, before any network answer
		// arrives; offline, the text stays based on this cache.
		final DownloadItem status = Reservations.getStatus(id);

		if (status != null) {
			reserved = status.isReserved();
		}

		updateReservationText();

		final ResponseCallback responseCallback = new RegistrationCallback(this);

		if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			// Passes the callback that receives the fresh status; the task is stored so onStop can
			// cancel it.
			activeTask = Reservations.checkStatus(getContext(), false, responseCallback, id, true);
		}

		AppLogger.logInfo("checkReservationStatus end");
	}

	/**
	 * Builds the reservation hint and button label from the cached status. The branches are
	 * checked in order: no status gives the offline text, then a reservation gives sign-out, so a
	 * reserved user sees sign-out even when the event is fully booked (RED).
	 */
	final void updateReservationText() {
		AppLogger.logInfo("checkReservationText");
		final DownloadItem status = Reservations.getStatus(talk.getId());
		// Age of the cached status in uptime milliseconds; with no status it is 0, which never
		// counts as outdated.
		final long timestamp = ((status != null) ? SystemClock.uptimeMillis() - status.getCheckedAt() : 0);
		// More than five minutes (300000 ms) counts as outdated. For example, checkedAt 1000000
		// and an uptime of 1400000 give 400000, so the obsolete note is appended.
		final boolean outdated = ((timestamp != 0) && (timestamp > TimeUnit.MINUTES.toMillis(5)));
		final StringBuilder text = new StringBuilder();
		int rButton = R.string.reservation_sign_up_text;

		if (status == null) {
			text.append(getString(R.string.reservation_sign_up));
			text.append("\n\n");
			text.append(getString(R.string.reservation_offline_text));
		} else if (reserved) {
			rButton = R.string.reservation_sign_out_text;
			text.append(getString(R.string.reservation_sign_out));
		} else if (status.getState() == Reservations.State.RED) {
			rButton = R.string.reservation_check_status;
			text.append(getString(R.string.reservation_event_fully_booked));
		} else {
			text.append(getString(R.string.reservation_sign_up));
		}

		if (outdated) {
			text.append("\n\n");
			text.append(getString(R.string.reservation_obsolete_text));
		}

		// A copy of the label id, because the lambda below can only capture variables that are
		// effectively final.
		final int finalRButton = rButton;

		// Both view changes go through `handler`, so they run on the looper thread where
		// createContentView created it, whichever thread calls this method.
		handler.post(() -> {
			reservationButton.setText(finalRButton);
			reservationText.setText(text.toString());
		});
	}

	/**
	 * The submit button is enabled only when every rating question has a non-zero stored value
	 * under today's key. An empty list leaves it enabled, and ratings stored on an earlier day do
	 * not count.
	 */
	final void updateReviewsEnabled() {
		boolean allReviewsRated = true;

		for (final RatingsEntity review : reviews) {
			final String key = reviewKey(this.talk, review);

			if (EyeGuideCFApp.getInstance().getLongPref(key, 0L) == 0) {
                allReviewsRated = false;
                break;
			}
		}

		View view = rootView.findViewById(R.id.talk_details_reviews_button);

		if (view != null) {
            view.setEnabled(allReviewsRated);
		}
	}

	/**
	 * Returns true when the review window is not open yet and the error dialog has been shown, so
	 * the caller must stop. It returns false when the window is open or when reading the dates
	 * throws, so submission then goes ahead.
	 */
	private boolean checkReviewWindow() {
		try {
			final Date startDate = talk.getStartDate();
			final Date endDate = talk.getEndDate();
			// Half the talk's length in milliseconds; for a 40-minute talk that is 1200000, so
			// reviews open 20 minutes after the start.
			long diff = ((endDate.getTime() - startDate.getTime()) / 2);

			// reviews open at half the talk, at most 30 minutes after its start
			if (diff > 1800000L) {
				// For a two-hour talk half would be 3600000, so the offset is capped at 1800000
				// and reviews open 30 minutes after the start.
				diff = 1800000L;
			}

			final Date windowStart = new Date(startDate.getTime() + diff);
			final Date now = new Date();

			// At exactly the window start, `after` is false, so the dialog is still shown.
			if (!now.after(windowStart)) {
				new AlertDialog.Builder(getContext())
					.setTitle(getString(R.string.talk_reviews_error_dialog_title))
					.setMessage(getString(R.string.talk_reviews_error_dialog_text))
					.setNegativeButton(android.R.string.ok, new CancelDialogListener(this))
					.show();

				return true;
			}
		} catch (final Exception ignored) {
		}

		return false;
	}

	/**
	 * A reserved talk is signed out. A fully booked (RED) talk loads the profile with reserve set
	 * to true instead of asking for names. All other cases, including an unknown status, open the
	 * name dialog.
	 */
	private void onReservationClicked() {
		final String talkId = talk.getId();
		final DownloadItem status = Reservations.getStatus(talk.getId());

		if (reserved) {
			unregisterReservation(talkId);
		} else {
			if ((status != null) && (status.getState() == Reservations.State.RED)) {
				loadProfile(talkId, true);
			} else {
				showNameDialog(talkId);
			}
		}
	}

	/**
	 * Fades the reservation icon from transparent to opaque over two seconds and back, repeating
	 * until onStop calls end(). onResume builds a new animator each time it runs.
	 */
	private void startPulseAnimation() {
		pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(rootView.findViewById(R.id.iv_reservation),
				PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
		pulseAnimator.setDuration(2000);
		pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		pulseAnimator.start();
	}

	private void showErrorDialog(final String message) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle(R.string.error_text);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(R.string.ok_text, new IgnoreClickListener(this));
		alertDialogBuilder.create().show();
	}

	/**
	 * The gradient and the reservation container are shown in opposite states; the gradient is
	 * made INVISIBLE rather than GONE, so it still takes up its space.
	 */
	private void setReservationVisible(final boolean visible) {
		if (visible) {
			rootView.findViewById(R.id.talk_details_reservation_container).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.talk_details_gradient).setVisibility(View.INVISIBLE);
		} else {
			rootView.findViewById(R.id.talk_details_reservation_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.talk_details_gradient).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a network connection no request is made and an error dialog explains why.
	 */
	private void unregisterReservation(final String id) {
		final UnregisterCallback unregisterCallback = new UnregisterCallback(this);

		if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			Reservations.signOut(getContext(), true, unregisterCallback, id);
		} else {
			showErrorDialog(getString(R.string.reservation_no_connection));
		}
	}

	@Override
	protected String getSplashId() {
		// The base class's splash id takes priority; the talk's own splash image is used only when
		// that id is empty.
		String result = super.getSplashId();

		if ((talk != null) && TextUtils.isEmpty(result)) {
			result = talk.getSplashImageId();
		}

		return result;
	}

	@Override
	protected void preload() {
		// With no talk, only the not-found dialog is shown, and nothing below runs, because the
		// views were never bound in createContentView.
		if (talk == null) {
			if (notFoundDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setMessage(getString(R.string.talk_does_not_exist))
					.setNegativeButton(android.R.string.ok, new CancelDialogClickListener2(this))
					.setCancelable(true);

				// setOnDismissListener on AlertDialog.Builder exists only from API 17, so older
				// devices get the dialog without it.
				if (Build.VERSION.SDK_INT >= 17) {
					builder.setOnDismissListener(new DialogDismissListener(this));
                }

				notFoundDialog = builder.show();
			}

			return;
		}

		populateSessions((LinearLayout) rootView.findViewById(R.id.talk_details_sub_talks_container), DetailLoaders.loadTalkSet(talk.getId()));

		// The parent session is loaded only when the talk reports one, and the button appears only
		// when that load returns a talk.
		final Talk session = talk.hasParentSession() ? DetailLoaders.loadTalk(talk.getParentId()) : null;

		if (session != null) {

			parentTalkButton.setText(getString(R.string.session_text) + ": " + session.getTitle());
			parentTalkButton.setOnClickListener(new OpenItemClickListener(this, session));
			parentTalkButton.setVisibility(View.VISIBLE);
		} else {
			parentTalkButton.setVisibility(View.GONE);
		}

		setupFavoriteButton(talk.getTitle(), talk, this);

		// An empty subtitle leaves the view in whatever visibility the layout gives it, since
		// nothing here hides it.
		if (!TextUtils.isEmpty(talk.getSubtitle())) {
			subtitleText.setText(talk.getSubtitle());
			subtitleText.setVisibility(View.VISIBLE);
		}

		setupVotingAndInfo();
		populateThumbnails(layoutInflater);
		populateSpeakerList(layoutInflater, rootView, R.id.talk_details_person_container, persons);
		populateSponsors(layoutInflater, rootView);
		populateHosts(layoutInflater, rootView);

		if (!TextUtils.isEmpty(talk.getShortText())) {
			final String shortText = talk.getShortText();

			loadHtmlContent(shortText, R.id.talk_details_info_container);

			// When a search opened this talk and the term matches the long text but not the short
			// text, a toast points out that the match is in the hidden part.
			if (!TextUtils.isEmpty(talk.getLongText()) && (!TextUtils.isEmpty(searchTerm))) {
				// assume that search has matched something!
				if (!shortText.contains(searchTerm) && talk.getLongText().contains(searchTerm)) {
					Toast.makeText(getActivity(), getString(R.string.talk_search_result_in_long_text), Toast.LENGTH_SHORT).show();
				}
			}

		}

		// This is an exact class check: a plain Talk hides the time and reminder buttons, while a
		// subclass such as Appointment shows its formatted date range.
		if (talk.getClass() == Talk.class) {
			beginButton.setVisibility(View.GONE);
			addReminderButton.setVisibility(View.GONE);
		} else {
			final String beginTime = DateUtils.formatDateRange(talk.getStartDate(), talk.getEndDate());

			// An empty range leaves both buttons in their layout state.
			if (!TextUtils.isEmpty(beginTime)) {
				// A changed time is checked before cancellation, so a talk with both shows the
				// changed-time markup.
				if (talk.isTimeChanged()) {
					final String strike = getString(R.string.time_changed, beginTime);
					//noinspection deprecation
					beginButton.setText(Html.fromHtml(strike));
				} else if (talk.isCancelled()) {
					String doc = getString(R.string.cancelled);
					//noinspection deprecation
					beginButton.setText(Html.fromHtml(doc));
				} else {
					beginButton.setText(beginTime);
				}

				addReminderButton.setVisibility(View.VISIBLE);
				beginButton.setVisibility(View.VISIBLE);

				talk.isCancelled();
			}
		}

		if (!TextUtils.isEmpty(talk.getCategoryName())) {
			categoryName.setVisibility(View.VISIBLE);
			categoryName.setText(talk.getCategoryName());
		} else {
			categoryName.setVisibility(View.GONE);
		}

		populateReviews(layoutInflater, rootView);
		gallery.setLongClickable(true);
		gallery.setOnItemClickListener(new ImageOpenListener());
		gallery.setOnDataChangedListener(new GalleryVisibilityListener(this));

		// The status check shows views and starts a request, so it runs here on the main thread.
		if (AppSettings.hasEventRegistrationUrl()) {
			checkReservationStatus();
		}
	}

	/**
	 * Fills the lists that preload binds later; each list is loaded only when the app reports that
	 * kind of data as available, so it can stay null.
	 */
	@Override
	protected void doPreload() {
		if (talk == null) {
			return;
		}

		if (EyeGuideCFApp.getInstance().isPersonsAvailable()) {
			persons = DetailLoaders.loadPersons(talk.getId());
		}

		// A hosted talk's single host comes from its company id. When that company is unknown,
		// the host list is looked up by talk id.
		if (talk instanceof Talk) {
            final Firm host = FeatureFlags.INSTANCE.getCompany(talk.getCompanyId());
			if (host != null) {
				hosts = new ArrayList<>();
				hosts.add(host);
			} else {
				hosts = FeatureFlags.INSTANCE.getHostsOfTalk(talk.getId());
			}
		} else {
			hosts = FeatureFlags.INSTANCE.getHostsOfTalk(talk.getId());
        }

        if (EyeGuideCFApp.getInstance().isRatingsAvailable()) {
            // The loader returns a general list, so the double cast goes through List<?> to reach
            // the element type.
            this.reviews = (List<RatingsEntity>)(List<?>)new RatingsLoader(this.talk.getId()).load(ContentKind.LIST);
        }

        // Rating questions with answer choices get them stored here; questions without choices
        // stay out of the map and are later shown as star rows.
        if ((reviews != null) && !reviews.isEmpty()) {
            for (final RatingsEntity review : this.reviews) {
				final AnswerLoader answerLoader = new AnswerLoader(review.getId());
				final List<Answer> answers = (List<Answer>) (List<?>) answerLoader.load(ContentKind.LIST);

				// Empty answer lists are never stored, so a null lookup in populateReviews means a
				// star question.
				if (!answers.isEmpty()) {
					if (reviewAnswers == null) {
						reviewAnswers = new HashMap<>();
					}

					reviewAnswers.put(review.getId(), answers);
				}
            }
        }

		if (EyeGuideCFApp.getInstance().isExternalResourcesAvailable()) {
			this.resources = DetailLoaders.loadProducts(talk.getId());
        }
	}

	@Override
	protected String getMapHint() {
		// The location id serves as the map hint; with no talk there is no hint.
		return talk != null ? talk.getLocationId() : null;
	}

	@Override
	protected String getFileName() {
		// Builds a name such as "dbv_<number>_<timestamp>.jpg" from the talk number and the
		// current compact timestamp.
		return "dbv_" + talk.getNumber() + "_" + DateUtils.currentCompactTimestamp() + ".jpg";
	}

	/**
	 * Wraps the long text, title and search term into a data uri and hands it to the listener to
	 * open; used by the info buttons and by TouchTracker.
	 */
	void openTempFile() {
		final Uri toOpen = UriFactory.stringDataUri(talk.getLongText(), talk.getTitle(), searchTerm);
		listener.openUri(toOpen);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The same setting that decides whether reservations are shown decides whether the icon
		// pulses.
		if (AppSettings.hasEventRegistrationUrl()) {
			startPulseAnimation();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Ending the animator stops the infinite repeat that startPulseAnimation set up.
		if (pulseAnimator != null) {
			pulseAnimator.end();
		}

		// `cancel(true)` may interrupt the running request; a task that is already cancelled is
		// left alone.
		if (activeTask != null) {
			if (!activeTask.isCancelled()) {
				AppLogger.logInfo("cancel active task " + instanceId);
				activeTask.cancel(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Toggles the favorite state and reloads the menu. When the talk matches flag 8, reminders
		// are enabled and the hint was never shown, dialog 26 from createDialog is opened.
		if (v.equals(actionButton)) {
			setFavoriteState(talk, talk.toggleFavorite());

			listener.reloadMenu();

			if (Flags.matches(Integer.valueOf(talk.getFlags()), Integer.valueOf(8)) && (AppContext.getInstance().isReminderEnabled())) {

				if (!EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("reminderHintShown", Boolean.FALSE)) {
					showScreen(26);
				}
			}
		} else if (v.equals(openAddressButton)) {
			confirmOpenMaps(talk.getAddress());
		} else if (v.equals(exportAddressButton)) {
			// Builds the export intent for the talk and records the export before starting the
			// activity.
			final Intent share = AdDisplayHelper.createExportIntent(talk);
			// track event
			final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			tracker.trackFavoriteExported(talk);

			startActivitySafely(share);
		} else if (v.equals(beginButton) || v.equals(exportTalkButton) || v.equals(addReminderButton)) {
			requestCalendar();
		} else if (v.equals(votingButton)) {
			// Voting is allowed only on the talk's calendar day, found by comparing the year and
			// day of year in the default time zone. A talk on 31 December of last year is
			// therefore not confused with 31 December of this year.
			final Calendar today = Calendar.getInstance();
			today.setTime(new Date());

			final Calendar talkDate = Calendar.getInstance();
			talkDate.setTime(talk.getStartDate());

			final int dayOfYearToday = today.get(Calendar.DAY_OF_YEAR);
			final int yearToday = today.get(Calendar.YEAR);

			final int dayOfYearTalk = talkDate.get(Calendar.DAY_OF_YEAR);
			final int yearTalk = talkDate.get(Calendar.YEAR);

			if ((yearToday == yearTalk) && dayOfYearToday == dayOfYearTalk) {
				final String languageId = talk.getLocationId();
				final String platformLink = AppSettings.getVotingLink(languageId);

				listener.openUri(UriFactory.votingUri(platformLink));
			} else {
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
				alertDialogBuilder.setMessage(R.string.voting_msg_text)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.create()
					.show();
			}
		} else if (v.equals(infoMoreButton) || (v.equals(infoClicker))) {
			// Both the button and the overlay open the long text, but only when there is some.
			if ((talk.getLongText() != null) && !TextUtils.isEmpty(talk.getLongText())) {
				openTempFile();
			}
		} else if (v.equals(reservationButton)) {
			onReservationClicked();
		}
	}

	/**
	 * Inflates the layout and picks how to load the talk from the uri. The company appointment
	 * host loads a talk item. An examination id with a child id builds an Appointment from the
	 * examination talk and the child. Any other uri loads a talk by its id.
	 */
	@Override
	protected View createContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
		rootView = layoutInflater.inflate(R.layout.fragment_talk_details, viewGroup, false);

		this.layoutInflater = layoutInflater;
		// parse id from uri
		final String id = FragmentRouter.getIdParam(uri);
		final String examinationId = FragmentRouter.getQueryParam(uri, "examination_id");
		final String childId = FragmentRouter.getQueryParam(uri, "child_id");

		// The "q" parameter is the search term that preload and openTempFile use.
		this.searchTerm = uri.getQueryParameter("q");

		if (uri.getHost().equalsIgnoreCase(EyeGuideCFApp.getInstance().companyAppointmentHost)) {
			talk = DetailLoaders.loadTalkItem(id);
		} else if (!TextUtils.isEmpty(examinationId) && !TextUtils.isEmpty(childId)) {
			final Talk talkPlaceHolder = DetailLoaders.loadTalk(examinationId);
			final Child child = ChildManager.getChild(childId);
			talk = new Appointment(talkPlaceHolder, child);
		} else {
			talk = DetailLoaders.loadTalk(id);
		}

		// With no talk, the hidden root is returned before any view or `handler` is set up;
		// preload and doPreload return early in that case.
		if (talk == null) {
			rootView.setVisibility(View.GONE);
			return rootView;
		}

		lectureEntry = talk;
		applyTitleFromUri(uri);

		// tracking
		if (!noTracking) {
			try {
				// A uri with reminder=true is counted as a reminder view; any other uri is counted
				// as a plain item view.
				if (uri.getBooleanQueryParameter("reminder", false)) {
					// this is a notification event
					AnalyticsTracker.getInstance().trackReminderView(talk);
				} else {
					AnalyticsTracker.getInstance().trackItemView((BaseEntity2) talk);
				}
			} catch (final Exception e) {
				AppLogger.logException(e);
			}
		}

		actionButton = (Button) rootView.findViewById(R.id.talk_details_title);
		titleView = actionButton;
		subtitleText = (TextView) rootView.findViewById(R.id.talk_details_subtitle);
		parentTalkButton = (Button) rootView.findViewById(R.id.talk_details_parent_talk);
		thumbnailContainer = (ViewGroup) rootView.findViewById(R.id.talk_details_extres_container);

		final TableLayout standContainer = (TableLayout) rootView.findViewById(R.id.talk_details_stand_container);

		openAddressButton = (Button) rootView.findViewById(R.id.talk_details_open_address);
		openAddressButton.setOnClickListener(this);

		exportAddressButton = (Button) rootView.findViewById(R.id.talk_details_export_address);
		exportAddressButton.setOnClickListener(this);

		reservationButton = (TextView) rootView.findViewById(R.id.talk_details_reservation_button);
		reservationText = (TextView) rootView.findViewById(R.id.talk_details_reservation_text);

		reservationButton.setOnClickListener(this);
		setReservationVisible(AppSettings.hasEventRegistrationUrl());

		// When no stand links are added, a single address row is used as a fallback. A geo
		// location shows the open and export address buttons; otherwise a row shows the location
		// id, or the location name when the id is empty.
		if (!populateStandLinks(standContainer, talk, layoutInflater, talk.getLocationId())) {
			final String address = TextUtils.isEmpty(talk.getLocationId()) ? talk.getLocationName() : talk.getLocationId();

			if (!TextUtils.isEmpty(talk.getGeoLocation())) {
				openAddressButton.setText(talk.getAddress());
				openAddressButton.setVisibility(View.VISIBLE);
				exportAddressButton.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(address)) {
				LinearLayout containerLayout = (LinearLayout) layoutInflater.inflate(R.layout.row_detail_view_stand_link, null);
				Button descBt = (Button) containerLayout.findViewById(R.id.details_stand_location_bt);
				descBt.setVisibility(View.VISIBLE);

				// A changed room is shown by passing the address into the room_changed string and
				// rendering the result as HTML.
				if (talk.isRoomChanged()) {
					final String strike = getString(R.string.room_changed, address);
					//noinspection deprecation
					descBt.setText(Html.fromHtml(strike));
				} else {
					descBt.setText(address);
				}
				Button selectOnMap = (Button) containerLayout.findViewById(R.id.details_set_location_bt);
				// The text button takes all the spare width (weight 1) and the hidden map button
				// none.
				descBt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				selectOnMap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
				selectOnMap.setVisibility(View.GONE);
				descBt.setOnClickListener(new TextClickListener(this, address));
				standContainer.addView(containerLayout);
				standContainer.setVisibility(View.VISIBLE);
			}
		}

		beginButton = (Button) rootView.findViewById(R.id.talk_details_begin);
		addReminderButton = (Button) rootView.findViewById(R.id.talk_add_reminder);
		exportTalkButton = (Button) rootView.findViewById(R.id.talk_details_export_talk);
		votingButton = (Button) rootView.findViewById(R.id.talk_details_voting);
		votingButton.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.notes_view);
		contentContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
		gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		buttonContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
		webView = (WebView) rootView.findViewById(R.id.talk_details_info);
		webView.setOnClickListener(this);

		infoMoreButton = (Button) rootView.findViewById(R.id.talk_details_info_more);
		infoMoreButton.setVisibility(View.GONE);
		infoMoreButton.setOnClickListener(this);

		infoClicker = rootView.findViewById(R.id.talk_details_info_clicker);
		infoClicker.setVisibility(View.GONE);
		infoClicker.setOnClickListener(this);

		beginButton.setOnClickListener(this);
		addReminderButton.setOnClickListener(this);
		exportTalkButton.setOnClickListener(this);
		// prepare async loading of data
		new Handler().post(detailRunnable);
		categoryName = (TextView) rootView.findViewById(R.id.talk_details_category_name);
		handler = new Handler();
		return rootView;
	}

	@Override
	protected boolean isLoadingRequired() {
		// Always true, so the base class treats this fragment as one that needs loading.
		return true;
	}

	@Override
	protected boolean needsPreload() {
		// Always true, so preload and doPreload always take part for this fragment.
		return true;
	}

	@Override
	public void populateMenu(final Menu menu) {
		super.populateMenu(menu);
		// The picture-note and add-note actions are hidden for talks.
		menu.findItem(R.id.default_menu_picture_note).setVisible(false);
		menu.findItem(R.id.default_menu_add_note).setVisible(false);
	}

	@Override
	public void onPermissionGranted(final int permissionID) {
		// Only calendar request 2 is handled here; every other grant goes to the base class.
		if (permissionID == 2) {
			// The calendar lookup runs at most once while it succeeds; after a failed lookup the
			// next grant tries again.
			if (calendarEntry == null) {
				calendarEntry = AdDisplayHelper.findCalendar(getContext());
			}

			if (calendarEntry == null) {
				Toast.makeText(getContext(), R.string.examination_no_calendar, Toast.LENGTH_LONG).show();
			} else {
				addToCalendar(calendarEntry);
			}
		} else {
			super.onPermissionGranted(permissionID);
		}
	}

	/**
	 * The host container keeps its first child and drops all rows after it before adding new ones,
	 * so repeated calls do not duplicate hosts. For example, four children cause the three views
	 * from index 1 to be removed.
	 */
	private void populateHosts(final LayoutInflater inflater, final View rootView) {
		if ((hosts == null) || hosts.isEmpty()) {
			return;
		}

		final LinearLayout hostContainer = (LinearLayout) rootView.findViewById(R.id.talk_details_host_container);
		final int index = hostContainer.getChildCount();

		if (index > 1) {
			hostContainer.removeViews(1, index - 1);
		}

		hostContainer.setVisibility(View.VISIBLE);

		final TextView hostText = (TextView) rootView.findViewById(R.id.talk_details_host_text);
		// The label is singular for exactly one host and plural otherwise.
		hostText.setText(getString(hosts.size() == 1 ? R.string.talk_host_text : R.string.talk_hosts_text));

		for (int i = 0; i < hosts.size(); ++i) {
			final Firm host = hosts.get(i);
			final String description = host.getTitle();

			final DetailItemView detailItemView = new DetailItemView(inflater, hostContainer, getResources());
			detailItemView.setSubtitles(new String[] { description });
			detailItemView.setLeftImageFile(StorageManager.INSTANCE.getLogosDir(host.getLogo()));

			final View view = detailItemView.getView();
			view.setOnClickListener(new UriClickListener(this, host));

			hostContainer.addView(view);
		}
	}

	/**
	 * `reserve` is passed on to the profile request; onReservationClicked passes true for fully
	 * booked talks.
	 */
	void loadProfile(final String talkId, final boolean reserve) {
		final ResponseCallback callback = new ProfileLoadCallback(this, talkId);

		if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			activeTask = Reservations.requestProfile(getContext(), callback, true, reserve);
		} else {
			showErrorDialog(getString(R.string.reservation_no_connection));
		}
	}

    /**
     * Needs a network connection before the dialog opens. The dialog is filled with the names
     * stored in preferences, and the first name is selected so typing replaces it.
     */
    private void showNameDialog(final String id) {
		if (!EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			showErrorDialog(getString(R.string.reservation_no_connection));
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_event_registration_name, null);

		final String cashedFirstName = EyeGuideCFApp.getInstance().getStringPref("reservationFirstName");
		final String cashedLastName = EyeGuideCFApp.getInstance().getStringPref("reservationLastName");

		final TextInputEditText firstNameField = (TextInputEditText) view.findViewById(R.id.et_dialog_reservation_first_name);
		final TextInputEditText lastNameField = (TextInputEditText) view.findViewById(R.id.et_dialog_reservation_last_name);

		firstNameField.setText(cashedFirstName);
		firstNameField.selectAll();
		lastNameField.setText(cashedLastName);

		builder.setView(view);

		builder.setPositiveButton(R.string.ok_text, new ReservationNameClickListener(this, firstNameField, lastNameField, id));

		builder.setNegativeButton(R.string.cancel_text, new PostDelayedClickListener(this));

		final AlertDialog dialog = builder.create();

		firstNameField.setOnEditorActionListener(new FirstNameEditorActionListener(this, firstNameField, lastNameField));
		lastNameField.setOnEditorActionListener(new ReservationNameEditorActionListener(this, firstNameField, lastNameField, dialog, id));
		// Asks for the soft keyboard to appear when the dialog window gains focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	@Override
	public boolean onMenuItemSelected(final MenuItem item) {
		// The add-note branch still handles the item, although populateMenu hides it.
		if (item.getItemId() == R.id.default_menu_add_note) {
			listener.openUri(UriFactory.itemTypeUri(talk.getId(), uri.getHost()));
			return true;
		} else if (item.getItemId() == R.id.default_menu_share) {
			shareLecture(talk);
			return true;
		} else {
			return super.onMenuItemSelected(item);
		}
	}

	@Override
	protected Spanned formatDescription(final Stand stand, final String s2) {
		// A changed room is shown with the room_changed markup; otherwise the base formatting is
		// used.
		if (talk.isRoomChanged()) {
			//noinspection deprecation
			return Html.fromHtml(getString(R.string.room_changed, s2));
		} else {
			return super.formatDescription(stand, s2);
		}
	}

	@Override
	public void onPermissionDenied(final int permissionID) {
		// Any denied permission, not only the calendar one, shows the same toast.
		Toast.makeText(getContext(), R.string.no_permission_examination, Toast.LENGTH_LONG).show();
	}

    /**
     * The key looks like "review_<dateKey>_<talkId>_<questionId>". The date part ties a stored
     * rating to the current day, so the same question on another day starts empty.
     */
    String reviewKey(final Talk talk, final RatingsEntity question) {
		final String today = DateUtils.getDateKey();
		return "review_" + today + "_" + talk.getId() + "_" + question.getId();
	}

	/**
	 * Returns early when checkReviewWindow has shown its dialog. Otherwise the button is frozen as
	 * submitted, and ratings are collected in the order of `reviews`, with 0 for unrated
	 * questions. Only non-zero ratings are tracked.
	 */
	void submitReviews(final Button button, final EditText editText) {
		if (checkReviewWindow()) {
			return;
		}

		button.setText(getString(R.string.talk_reviews_submitted_text));
		button.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
		button.setBackgroundColor(Color.rgb(255, 255, 255));
		button.setEnabled(false);

		final long[] ratings = new long[reviews.size()];

		for (int i = 0; i < reviews.size(); ++i) {
            final RatingsEntity question = reviews.get(i);
            final long rating = EyeGuideCFApp.getInstance().getLongPref(reviewKey(talk, question), 0L);
			ratings[i] = rating;

			if (rating != 0) {
				AnalyticsTracker.getInstance().trackReviewAdded(question, talk, rating);
			}
		}

		String comment = null;

		// The comment is read only when the talk has flag 32; the field is disabled even when it
		// is empty, but an empty text is sent as a null comment.
		if (talk.hasFlag(32)) {
			final Editable text = editText.getText();
			editText.setEnabled(false);

			if (text.length() > 0) {
				comment = text.toString();
				AnalyticsTracker.getInstance().trackCommentAdded(talk, comment);
			}
		}

		ReviewManager.getInstance().addReview(talk.getId(), ratings, comment);

		// Marks today's review as done, so populateReviews shows nothing more for this talk until
		// the date key changes.
		EyeGuideCFApp.getInstance().putBooleanPref(reviewDoneKey(talk), true);
	}

	String commentKey(final Talk talk) {
		// Per-day key for the comment text, for example "comment_<dateKey>_<talkId>".
		return "comment_" + DateUtils.getDateKey() + "_" + talk.getId();
	}

	/**
	 * Builds one single-choice question row: each answer becomes a radio button. The stored value
	 * is the chosen answer id, and -1 when nothing is stored.
	 */
	private View populateRadioAnswers(final LayoutInflater inflater, final LinearLayout container, final RatingsEntity question, final List<Answer> result) {
		final View view = inflater.inflate(R.layout.detail_view_review_answer_item, container, false);
		final TextView descView = (TextView) view.findViewById(R.id.detail_view_review_desc);
		descView.setText(question.getQuestion());
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.detail_view_review_radio_group);
		final String key = reviewKey(talk, question);
		final Long selectedAnswer = EyeGuideCFApp.getInstance().getLongPref(key, -1L);

		for (int i = 0; i < result.size(); ++i) {
			final Answer item = result.get(i);
			final RadioButton radButton = new RadioButton(getContext());
			radButton.setText(item.getDescription());
			radioGroup.addView(radButton);

			// The saved choice is checked before the listener is attached, so restoring it does
			// not trigger the listener.
			if (Long.valueOf(item.getId()).equals(selectedAnswer)) {
				radButton.setChecked(true);
			}

			radButton.setOnCheckedChangeListener(new BookmarkCheckListener(this, key, item));
		}

		final boolean disabled = EyeGuideCFApp.getInstance().getBooleanPrefOrDefault(reviewDoneKey(talk), false);
		radioGroup.setEnabled(!disabled);

		return view;
	}

	/**
	 * Builds one multiple-choice question row. The stored value is read with -1 meaning nothing
	 * chosen, and each checkbox listener shares `idSet` with the others and uses the same key.
	 */
	private View populateCheckboxAnswers(final LayoutInflater inflater, final LinearLayout container, final RatingsEntity question, final List<Answer> result) {
		final View view = inflater.inflate(R.layout.detail_view_review_answer_item, container, false);
		final TextView descView = (TextView) view.findViewById(R.id.detail_view_review_desc);
		descView.setText(question.getQuestion());
		final ViewGroup checkBoxContainer = (ViewGroup) view.findViewById(R.id.detail_view_review_checkbox);
		final String key = reviewKey(talk, question);
		final Long selectedAnswers = EyeGuideCFApp.getInstance().getLongPref(key, -1L);
		final Set<Long> idSet = new HashSet<>();

		if (!selectedAnswers.equals(-1L)) {
			final String[] ids = Long.toString(selectedAnswers).split("");

			for (final String item : ids) {
				try {
					idSet.add(Long.valueOf(item));
				} catch (final Exception unused) {
					// parts that are no number are skipped
				}
			}
		}

		for (int i = 0; i < result.size(); i++) {
			final Answer item = result.get(i);
			final Long id = Long.valueOf(item.getId());

			final CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(item.getDescription());

			// The checked state is restored before the listener is attached, so restoring does not
			// change `idSet` or the preference.
			if (idSet.contains(Long.valueOf(item.getId()))) {
				checkBox.setChecked(true);
			}

			checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this, idSet, id, key));
			checkBoxContainer.addView(checkBox);
		}

		final boolean disabled = EyeGuideCFApp.getInstance().getBooleanPrefOrDefault(reviewDoneKey(talk), false);
		checkBoxContainer.setEnabled(!disabled);

		return view;
	}

	/**
	 * Signs up with the names the user entered; with no connection only the error dialog is shown.
	 */
	void reserveWithName(final String id, final String firstName, final String lastName) {
		final ResponseCallback callback = new RegisterCallback(this, id);

		if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			Reservations.signUp(getContext(), true, callback, id, firstName, lastName);
		} else {
			showErrorDialog(getString(R.string.reservation_no_connection));
		}
	}

	/**
	 * Builds one star-rating row. The question is stored as the row's tag, a missing headline or
	 * question text hides its view, and a single touch listener serves all five stars.
	 */
	private View populateReview(final LayoutInflater inflater, final LinearLayout contentContainer, final RatingsEntity question) {
		final View view = inflater.inflate(R.layout.detail_view_review_item, contentContainer, false);
		view.setTag(question);
		final TextView titleView = (TextView) view.findViewById(R.id.detail_view_review_title);

		if (!TextUtils.isEmpty(question.getHeadline())) {
			titleView.setText(question.getHeadline());
		} else {
			titleView.setVisibility(View.GONE);
		}

		final TextView descView = (TextView) view.findViewById(R.id.detail_view_review_desc);

		if (!TextUtils.isEmpty(question.getQuestion())) {
			descView.setText(question.getQuestion());
		} else {
			descView.setVisibility(View.GONE);
		}

		final long selectedRating = EyeGuideCFApp.getInstance().getLongPref(reviewKey(talk, question), 0L);
		final RatingTouchListener touchListener = new RatingTouchListener(this, question, view);

		for (int i = 0; i < starIds.length; ++i) {
			final ImageButton starButton = (ImageButton) view.findViewById(starIds[i]);
			starButton.setOnTouchListener(touchListener);
			// With a stored rating of 3, stars 0 to 2 are filled and stars 3 and 4 stay empty;
			// with no stored rating (0) all five are empty.
			starButton.setImageResource(selectedRating > i ? R.drawable.star_filled : R.drawable.star_empty);
		}

		return view;
	}

	private void addToCalendar(final AdDisplayHelper.CalendarEntry entry) {
		// A null or non-positive event id means the insert failed, so only a failure toast is
		// shown.
		final Long eventId =  AdDisplayHelper.insertEvent(getActivity(), (Appointment) talk, entry);

		if ((eventId == null) || (eventId <= 0)) {
			Toast.makeText(getContext(), R.string.examination_not_added_to_calendar, Toast.LENGTH_LONG).show();
			return;
		}

		final Intent calendarIntent = AdDisplayHelper.createViewEventIntent(eventId);
		final PackageManager packageManager = getContext().getPackageManager();
		// The view intent is resolved first. When its default handler is the Google Calendar
		// package, only a confirmation toast is shown; any other handler, or none found, leads to
		// an attempt to open the event.
		final ResolveInfo resolvedPackageInfo = packageManager.resolveActivity(calendarIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolvedPackageInfo != null) {
			final ActivityInfo packagesActivity = resolvedPackageInfo.activityInfo;

			if ((packagesActivity != null) && "com.google.android.calendar".equals(packagesActivity.packageName)) {
				Toast.makeText(getContext(), R.string.examination_added_to_calendar, Toast.LENGTH_LONG).show();
			} else {
				startActivitySafely(calendarIntent);
			}
		} else {
			startActivitySafely(calendarIntent);
		}
	}

	String reviewDoneKey(final Talk talk) {
		// Per-day marker key for a submitted review, for example "review_done_<dateKey>_<talkId>".
		return "review_done_" + DateUtils.getDateKey() + "_" + talk.getId();
	}

	/**
	 * Nothing is added when the rows are already shown or the review was submitted today. Each
	 * question gets a star row when it has no stored answers, a checkbox row when it is multiple
	 * choice, and a radio row otherwise.
	 */
	private void populateReviews(final LayoutInflater layoutInflater, final View rootView) {
		if (reviewsShown) {
			return;
		}

		final boolean reviewsDone = EyeGuideCFApp.getInstance().getBooleanPrefOrDefault(reviewDoneKey(talk), false);

		if (reviewsDone) {
			return;
		}

		if ((reviews != null) && (reviews.size() != 0)) {
			final LinearLayout reviewContainer = (LinearLayout) rootView.findViewById(R.id.talk_details_reviews_container);
			reviewContainer.setVisibility(View.VISIBLE);
			// Rows are inserted from index 1 in question order, so they follow the container's
			// first child.
			int index = 1;

			for (int i = 0; i < reviews.size(); ++i) {
				final RatingsEntity question = reviews.get(i);
				List<Answer> result = null;

				if (reviewAnswers != null) {
					result = reviewAnswers.get(question.getId());
				}

				View view;

				if (result == null) {
					view = populateReview(layoutInflater, reviewContainer, question);
				} else if (result.isEmpty()) {
					// An empty answer list skips the question; doPreload never stores one, so this
					// branch only guards the map.
					continue;
				} else if (question.isMultipleChoice()) {
					view = populateCheckboxAnswers(layoutInflater, reviewContainer, question, result);
				} else {
					view = populateRadioAnswers(layoutInflater, reviewContainer, question, result);
				}

				if (view != null) {
					reviewContainer.addView(view, index++);
				}
			}

			final TextView commentTitle = (TextView) rootView.findViewById(R.id.talk_details_reviews_comment_title);
			final EditText commentEdit = (EditText) rootView.findViewById(R.id.talk_details_reviews_comment_edit_text);

			// The comment field is shown only for talks with flag 32; a comment saved earlier
			// today is restored, and a focus listener is attached to the field.
			if (talk.hasFlag(32)) {
				commentTitle.setVisibility(View.VISIBLE);
				commentEdit.setVisibility(View.VISIBLE);

				final String text = EyeGuideCFApp.getInstance().getStringPref(commentKey(talk));

				if ((text != null) && text.length() > 0) {
					commentEdit.setText(text);
				}

				commentEdit.setOnFocusChangeListener(new FocusSaveListener(this, commentEdit));
			}

			final Button reviewButton = (Button) reviewContainer.findViewById(R.id.talk_details_reviews_button);
			reviewButton.setOnClickListener(new SubmitClickListener(this, reviewButton, commentEdit));
			// Sets the button's enabled state from the answers already stored for today.
			updateReviewsEnabled();
			reviewsShown = true;
		}
	}

	@Override
	public Dialog createDialog(final int dialogId, final Bundle args) {
		// Dialog 26 is the reminder hint that onClick opens after a talk becomes a favorite.
		if (dialogId == 26) {
			return DialogFactory.createDialogFromResources(getContext(), R.string.reminder_hint_text, R.string.reminder_text, R.string.yes_text, R.string.no_text, new FavoriteConfirmListener(this), new CloseDialogClickListener(this), new ReminderHintDismissListener(this));
		}

		return super.createDialog(dialogId, args);
    }

	/**
	 * Adds one row per sponsor name, using the logo file at the same index in the logo array. Rows
	 * are added only while the container holds exactly its one initial child, so a second call
	 * adds nothing.
	 */
	protected void populateSponsors(final LayoutInflater inflater, final View rootView) {
		final String[] sponsors = talk.getSponsorNames();

		if ((sponsors == null) || (sponsors.length == 0)) {
			return;
		}

		final String[] imageFiles = talk.getSponsorLogos();
		final LinearLayout container = ViewFinder.findLinearLayout(rootView, R.id.talk_details_sponsor_container);
		container.setVisibility(View.VISIBLE);

		if (container.getChildCount() != 1) {
			return;
		}

		for (int i = 0; i < sponsors.length; ++i) {
			final String sponsor = sponsors[i];
			// The last argument is true for every row except the last one.
			final DetailItemView detailItemView = new DetailItemView(R.layout.detail_sponsor_list_item, inflater, container, getResources(), ((i + 1) < sponsors.length));
			detailItemView.setSubtitles(new String[] { sponsor });
			Bitmap bitmap = null;

			if (!TextUtils.isEmpty(imageFiles[i])) {
				final File file = StorageManager.INSTANCE.getLogosDir(imageFiles[i]);

				if (file != null) {
					bitmap = decodeScaledBitmap(file);

					if (bitmap != null) {
						detailItemView.setLeftImage(new BitmapDrawable(getResources(), bitmap));
					}
				}
			}

			detailItemView.setRightImage(null);

			// When no logo could be decoded, the left image is set from a null file.
			if (bitmap == null) {
				detailItemView.setLeftImageFile((File) null);
			}

			final View view = detailItemView.getView();
			container.addView(view);
		}
	}

	/**
	 * Shared error handling for the reservation requests. A status code below 100 shows the
	 * description the request gave; real HTTP codes show a generic error.
	 */
	abstract class ReservationCallback implements ResponseCallback {
		@Override
		public void onHttpError(final int statusCode, final String description) {
			if (statusCode < 100) {
				showErrorDialog(description);
			} else {
				showErrorDialog(getString(R.string.reservation_error));
			}
		}

		@Override
		public void onException(final Exception e) {
			// The check on getContext skips the dialog when the fragment is no longer attached.
			if (getContext() != null) {
				showErrorDialog(getString(R.string.reservation_error));
			}
		}
	}

	/**
	 * Tells a tap on the web view apart from a scroll, since the web view's click listener alone
	 * is not used to open the long text from API 21 on.
	 */
	private class TouchTracker implements View.OnTouchListener {
		long downTime;
		float downX;
		float downY;

		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			final int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downTime = event.getEventTime();
					downX = event.getX();
					downY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					// Only a tap opens the long text, not the end of a scroll.
					final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
					// A tap ends before the long-press timeout and moves no more than the touch
					// slop on each axis. With a slop of 16 px, a 10 px move within 120 ms counts
					// as a tap.
					if ((event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout())
							&& (Math.abs(event.getX() - downX) <= slop) && (Math.abs(event.getY() - downY) <= slop)) {
						openTempFile();
					}
					// Returning false lets the web view still handle the event itself, so
					// scrolling and links keep working.
					return false;
			}

			return false;
		}
	}
}
