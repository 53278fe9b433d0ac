package de.teldatix.android.eyeguidecf.data.service;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.db.DownloadItem;
import de.teldatix.android.eyeguidecf.network.HttpRequestTask;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Client of the talk sign-up service at urlconfig "event_registration_url". The user is this
 * installation, named by an id kept in the preferences. Requests and answers:
 * <ul>
 * <li>GET {url}/status?event=ID&amp;user=U: [{"registered":"true","state":"GREEN"}]</li>
 * <li>GET {url}/profile?user=U: [{"event":"ID","registered":"true","state":"RED"}, ...]</li>
 * <li>POST {url}/signup, form event, user, firstName, lastName</li>
 * <li>POST {url}/signout, form event, user</li>
 * </ul>
 * A state is GREEN (places free), YELLOW (few left) or RED (fully booked). Only a 200 answer
 * counts; the last known status of each talk is kept in memory with the time of the check.
 */
public final class Reservations {

    public enum State {
        GREEN, YELLOW, RED
    }

    private static final Map<String, DownloadItem> statuses = new HashMap<>();

    private Reservations() {
    }

    /** The last known status of the talk, or null when it was not checked since the start. */
    public static synchronized DownloadItem getStatus(String eventId) {
        return statuses.get(eventId);
    }

    /** Asks for this user's status at the talk; with store the answer becomes the known status. */
    public static HttpRequestTask checkStatus(Context context, boolean showProgress, ResponseCallback callback,
                                              String eventId, boolean store) {
        HttpUrl url = endpoint("status").newBuilder()
                .addQueryParameter("event", eventId)
                .addQueryParameter("user", userId())
                .build();
        return start(context, showProgress, new Request.Builder().url(url).build(),
                new StatusCallback(callback, store ? eventId : null));
    }

    /** Reserves a place at the talk under the given name. */
    public static HttpRequestTask signUp(Context context, boolean showProgress, ResponseCallback callback,
                                         String eventId, String firstName, String lastName) {
        FormBody form = new FormBody.Builder()
                .add("event", eventId)
                .add("user", userId())
                .add("firstName", firstName)
                .add("lastName", lastName)
                .build();
        return start(context, showProgress, new Request.Builder().url(endpoint("signup")).post(form).build(),
                new RegisteredCallback(callback, eventId, true));
    }

    /** Gives the reserved place at the talk back. */
    public static HttpRequestTask signOut(Context context, boolean showProgress, ResponseCallback callback,
                                          String eventId) {
        FormBody form = new FormBody.Builder()
                .add("event", eventId)
                .add("user", userId())
                .build();
        return start(context, showProgress, new Request.Builder().url(endpoint("signout")).post(form).build(),
                new RegisteredCallback(callback, eventId, false));
    }

    /**
     * Loads the statuses of all talks this user is known at. With clear, the statuses known so far
     * are dropped first, so only the answer counts.
     */
    public static HttpRequestTask requestProfile(Context context, ResponseCallback callback, boolean showProgress,
                                                 boolean clear) {
        HttpUrl url = endpoint("profile").newBuilder()
                .addQueryParameter("user", userId())
                .build();
        return start(context, showProgress, new Request.Builder().url(url).build(),
                new ProfileCallback(callback, clear));
    }

    private static HttpRequestTask start(Context context, boolean showProgress, Request request,
                                         ResponseCallback callback) {
        HttpRequestTask task = new HttpRequestTask(context, showProgress, request, callback);
        task.execute();
        return task;
    }

    private static HttpUrl endpoint(String path) {
        String base = EyeGuideCFApp.getInstance().getUrlConfig().getText("event_registration_url");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return HttpUrl.get(base + "/" + path);
    }

    private static synchronized String userId() {
        String id = EyeGuideCFApp.getInstance().getStringPref("reservationUserId");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            EyeGuideCFApp.getInstance().putStringPref("reservationUserId", id);
        }
        return id;
    }

    static synchronized void store(String eventId, boolean registered, State state) {
        statuses.put(eventId, new DownloadItem(registered, state, SystemClock.uptimeMillis()));
    }

    static State parseState(String state) {
        for (State value : State.values()) {
            if (value.name().equalsIgnoreCase(state)) {
                return value;
            }
        }
        return State.GREEN;
    }

    /** Hands every answer on to the caller's callback, after a 200 answer has been stored. */
    private abstract static class StoringCallback implements ResponseCallback {
        final ResponseCallback callback;

        StoringCallback(ResponseCallback callback) {
            this.callback = callback;
        }

        abstract void store(String responseBody) throws JSONException;

        @Override
        public void onSuccess(String responseBody) {
            try {
                store(responseBody);
            } catch (JSONException e) {
                callback.onException(e);
                return;
            }
            callback.onSuccess(responseBody);
        }

        @Override
        public void onHttpError(int responseCode, String responseBody) {
            callback.onHttpError(responseCode, responseBody);
        }

        @Override
        public void onException(Exception exception) {
            callback.onException(exception);
        }
    }

    private static final class StatusCallback extends StoringCallback {
        private final String eventId;

        StatusCallback(ResponseCallback callback, String eventId) {
            super(callback);
            this.eventId = eventId;
        }

        @Override
        void store(String responseBody) throws JSONException {
            JSONArray answer = new JSONArray(responseBody);
            if (eventId != null && answer.length() > 0) {
                JSONObject status = answer.getJSONObject(0);
                Reservations.store(eventId, "true".equals(status.optString("registered")),
                        parseState(status.optString("state")));
            }
        }
    }

    private static final class ProfileCallback extends StoringCallback {
        private final boolean clear;

        ProfileCallback(ResponseCallback callback, boolean clear) {
            super(callback);
            this.clear = clear;
        }

        @Override
        void store(String responseBody) throws JSONException {
            JSONArray answer = new JSONArray(responseBody);
            if (clear) {
                synchronized (Reservations.class) {
                    statuses.clear();
                }
            }
            for (int i = 0; i < answer.length(); i++) {
                JSONObject status = answer.getJSONObject(i);
                Reservations.store(status.getString("event"), "true".equals(status.optString("registered")),
                        parseState(status.optString("state")));
            }
        }
    }

    private static final class RegisteredCallback extends StoringCallback {
        private final String eventId;
        private final boolean registered;

        RegisteredCallback(ResponseCallback callback, String eventId, boolean registered) {
            super(callback);
            this.eventId = eventId;
            this.registered = registered;
        }

        @Override
        void store(String responseBody) {
            DownloadItem known = getStatus(eventId);
            Reservations.store(eventId, registered, known != null ? known.getState() : State.GREEN);
        }
    }
}
