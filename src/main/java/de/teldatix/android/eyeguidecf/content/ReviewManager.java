/*
 * Queues user reviews of events, keeps the queue in preferences as JSON, and uploads it to the
 * configured "review_url". addReview appends and saves an entry, then calls sendPendingReviews.
 * That method starts at most one SendReviewsTask at a time, or schedules a retry in five minutes
 * when offline. The task posts a snapshot of the queue. On success it removes those entries and
 * saves, and on failure it schedules a retry. A connectivity-change receiver registered in the
 * constructor also triggers sending.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewManager {

	/**
	 * One queued review. When it is built without a time, the creation time in UTC is used.
	 */
	private class ReviewEntry {

		private long[] answers;

		private String feedback;

		private String eventId;

		private String time;

		public ReviewEntry(String eventId, long[] answers, String feedback) {
			this(eventId, answers, feedback, DateUtils.currentUtcDateTime());
		}

		/**
		 * Maps the zero-based answer index to a one-based key, so index 0 gives "Q1_Stars".
		 */
		private String questionKey(int i) {
			return "Q" + Integer.toString(i + 1) + "_Stars";
		}

		/**
		 * Answers {4, 5} with feedback "ok" give
		 * {"Questions":{"Q1_Stars":4,"Q2_Stars":5},"Feedback":"ok","EventId":...,"Time":...}.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();

			JSONObject jsonQuestions = new JSONObject();
			for (int i = 0; i < answers.length; i++) {
				jsonQuestions.put(questionKey(i), answers[i]);
			}
			json.put("Questions", jsonQuestions);

			if (feedback != null) {
				json.put("Feedback", feedback);
			}

			json.put("EventId", eventId);

			json.put("Time", time);

			return json;

		}

		public ReviewEntry(JSONObject json) throws JSONException {
			JSONObject jsonQuestions = json.getJSONObject("Questions");
			// The number of answers is the number of keys in "Questions", and the keys must run
			// Q1_Stars to Qn_Stars without gaps.
			answers = new long[jsonQuestions.length()];
			for (int i = 0; i < answers.length; i++) {
				answers[i] = jsonQuestions.getLong(questionKey(i));
			}
			// feedback is only stored when it was given
			feedback = json.has("Feedback") ? json.getString("Feedback") : null;
			eventId = json.getString("EventId");
			time = json.getString("Time");
		}

		public ReviewEntry(String eventId, long[] answers, String feedback, String time) {
			this.eventId = eventId;
			this.answers = answers;
			this.feedback = feedback;
			this.time = time;
		}
	}

	/**
	 * AsyncTask to send pending reviews to server.
	 */
	public class SendReviewsTask extends AsyncTask<Object, Object, Object> {

		// HINT: copy of reviews to be able to continue adding reviews while
		// thread is running
		// in this case we remove sent reviews again from the shared structure
		List<ReviewEntry> snapshot = new ArrayList<ReviewEntry>();

		/**
		 * Returns null on success and the caught exception otherwise. onPostExecute reads any
		 * non-null result as a failure.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			JSONArray json = new JSONArray();
			try {
				for (ReviewEntry entry : this.snapshot) {
					json.put(entry.toJson());
				}
			} catch (JSONException jsone) {
				AppLogger.logException(jsone);
				return jsone;
			}

			String sendUrl = EyeGuideCFApp.getInstance().getUrlConfig().getUrl("review_url");
			// The credentials placeholder in the configured URL is replaced with an empty string.
			sendUrl = sendUrl.replace("$(NFM_CREDENTIALS)", "");
			StringBuffer sbError = new StringBuffer();
			AppLogger.logInfo("sending reviews");
			try {
				HttpClient.post(sendUrl, json.toString().getBytes(), "application/json", sbError);
			} catch (Exception ex) {
				AppLogger.logNetworkAware(SendReviewsTask.class, ex);
				return ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The guard is cleared first so the sendPendingReviews call below can start a new
			// task.
			ReviewManager.this.sendTask = null;
			if (result != null) {
				ReviewManager.this.scheduleRetry();
			} else {
				// Removes exactly the snapshotted objects. ReviewEntry does not override equals,
				// so identity is used. Reviews added during the upload stay and cause another
				// send.
				ReviewManager.this.reviews.removeAll(this.snapshot);
				ReviewManager.this.saveQueue();

				if (!ReviewManager.this.reviews.isEmpty()) {
					ReviewManager.this.sendPendingReviews();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the snapshot holds the queue as
			// it was when sending began.
			this.snapshot.addAll(ReviewManager.this.reviews);
		}

	}

	private final class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ReviewManager.this.sendPendingReviews();
		}
	}

	// singleton
	private static ReviewManager instance;

	/**
	 * Non-null while an upload is in flight. This keeps sendPendingReviews from starting a second
	 * task.
	 */
	SendReviewsTask sendTask;

	ConnectivityReceiver connectivityReceiver;

	Handler handler;

	List<ReviewEntry> reviews = new ArrayList<ReviewEntry>();

	/**
	 * If loading the stored queue fails partway, the entries read before the bad one stay queued
	 * and the error is only logged.
	 */
	private ReviewManager() {
		try {
			this.connectivityReceiver = new ConnectivityReceiver();
			IntentFilter connectivityFilter = new IntentFilter();
			connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			EyeGuideCFApp.getInstance().getApplicationContext()
					.registerReceiver(this.connectivityReceiver, connectivityFilter);
			this.handler = new Handler();
			this.loadQueue();
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}
	}

	/**
	 * add and send a review. Sending will only happen if urlConfig has
	 * 'review_url' set.
	 */
	public void addReview(String eventId, long[] answers, String feedback) {
		// Without a configured review URL, the review is discarded and not queued.
		String reviewUrl = EyeGuideCFApp.getInstance().getUrlConfig().getUrl("review_url");
		if (reviewUrl != null) {
			ReviewEntry review = new ReviewEntry(eventId, answers, feedback);
			this.reviews.add(review);
			this.saveQueue();
			this.sendPendingReviews();
		}
	}

	/**
	 * send reviews to server if there are any and neither a background thread
	 * is running. If no network is available a retry will be scheduled.
	 */
	public void sendPendingReviews() {
		String reviewUrl = EyeGuideCFApp.getInstance().getUrlConfig().getUrl("review_url");
		// Does nothing while a task runs or when the queue is empty. The running task resends on
		// success if more reviews are waiting.
		if (reviewUrl != null && this.sendTask == null && !this.reviews.isEmpty()) {
			if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
				this.sendTask = new SendReviewsTask();
				this.sendTask.execute();
			} else {
				this.scheduleRetry();
			}
		}
	}

	private void scheduleRetry() {
		// Posts a runnable built from this manager after 300,000 ms, which is five minutes.
		this.handler.postDelayed(new AdRotationRunnable(this), TimeUnit.MINUTES.toMillis(5));
	}

	private void saveQueue() {
		JSONArray json = new JSONArray();
		try {
			for (ReviewEntry entry : this.reviews) {
				json.put(entry.toJson());
			}
		} catch (JSONException jsone) {
			AppLogger.logException(jsone);
			return;
		}
		// The whole queue is rewritten on each change. A serialization error leaves the previous
		// saved data unchanged.
		EyeGuideCFApp.getInstance().putPrefString("review_queue_data", json.toString());
	}

	private void loadQueue() throws JSONException {
		String jsondata = EyeGuideCFApp.getInstance().getPrefString("review_queue_data");
		// Null means no queue has been saved yet.
		if (jsondata == null) {
			return;
		}
		JSONArray json = new JSONArray(jsondata);
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonEntry = json.getJSONObject(i);
			ReviewEntry entry = new ReviewEntry(jsonEntry);
			this.reviews.add(entry);
		}
	}

	public static ReviewManager getInstance() {
		if (instance == null) {
			instance = new ReviewManager();
		}
		return instance;
	}

}
