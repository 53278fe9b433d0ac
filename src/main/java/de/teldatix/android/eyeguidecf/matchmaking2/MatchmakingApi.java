/*
 * Keeps the signed-in matchmaking contact in a static cache backed by a JSON string in the default
 * shared preferences, and builds the HTTP requests sent to the matchmaking server. saveUser and
 * loadUser write and read that cache under a key derived from the configured matchmaking version.
 * themesToJson and parseThemes convert ThemeMap selections to and from JSON in matching shapes.
 * The request methods build URLs through buildUrl and buildDeviceUrl, the second adding the caller
 * id and the device's Android ID. Each request is handed to an HttpRequestTask that reports to a
 * callback.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.themefilter.Match;
import de.teldatix.android.eyeguidecf.network.HttpRequestTask;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.ReceiverServiceHelper;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchmakingApi {
    /**
     * Receives the outcome of deleteUser, which wraps this callback in a LogoutCallback rather
     * than taking a ResponseCallback.
     */
    public interface DeleteCallback {
        void onDeleted(int responseCode);
    }

    public static Choice criteria;

    /**
     * In-memory user cache: once set, loadUser returns it without reading preferences, and
     * saveUser replaces it; isUserMissing and isConfirmed read only this field.
     */
    static Contact currentUser;

    /**
     * The cache is set before serialising. If a JSONException occurs, the in-memory user changes
     * but nothing is written. The key names must stay in step with loadUser, which requires
     * lastChanged, confirmed and themes. A null field is left out and reads back as null.
     */
    public static void saveUser(Contact contact) {
        currentUser = contact;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EyeGuideCFApp.getInstance());

        JSONObject jsonUser = new JSONObject();
        try {
            jsonUser.put("id", contact.getId());
            jsonUser.put("title", contact.getPersonTitle());
            jsonUser.put("firstName", contact.getFirstName());
            jsonUser.put("lastName", contact.getLastName());
            jsonUser.put("fullName", contact.getFullName());
            jsonUser.put("email", contact.getEmail());
            jsonUser.put("organization", contact.getOrganization());
            jsonUser.put("tel", contact.getPhone());
            jsonUser.put("web", contact.getWeb());
            jsonUser.put("position", contact.getPosition());
            jsonUser.put("headline", contact.getHeadline());
            // Stored as confirmed but holds isMatchRequested, the same flag isConfirmed reports.
            jsonUser.put("confirmed", contact.isMatchRequested);
            jsonUser.put("lastChanged", contact.lastChanged);

            jsonUser.put("photo", contact.getPhoto());

            JSONObject jsonThemes = themesToJson(contact.themes);

            jsonUser.put("themes", jsonThemes);

            // apply writes in the background; because the key includes the matchmaking version,
            // changing that setting makes loadUser look under a new key and find no stored user.
            preferences
                    .edit()
                    .putString(getVersionKey(), jsonUser.toString())
                    .apply();

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * True when nothing is cached or the cached id is null or empty; it never reads preferences,
     * so it reports missing until loadUser or saveUser has run.
     */
    public static boolean isUserMissing() {
        return currentUser == null || TextUtils.isEmpty(currentUser.getId());
    }

    /**
     * Example: with matchMakingVersion set to 3 the key is MMD3, and with the setting absent it is
     * just MMD.
     */
    static String getVersionKey() {
        return "MMD" + EyeGuideCFApp.getInstance().getMainConfig().getStringPrefOrDefault("matchMakingVersion", "");
    }

    /**
     * Replaces each $(APP_NAME_BASE) in the configured matchmaking_url with the app's appNameBase
     * and appends the endpoint directly, so any separating slash must already end the configured
     * base.
     */
    private static String buildUrl(String endpoint) {
        String baseUrl = EyeGuideCFApp.getInstance().getUrlConfig().getStringPrefOrDefault("matchmaking_url", "")
                .replace("$(APP_NAME_BASE)", EyeGuideCFApp.getInstance().appNameBase);
        return baseUrl + endpoint;
    }

    /**
     * Result is base plus ?me=<me>&device=<Android ID>; fetchUser and others therefore append more
     * parameters with &, while fetchMessages and sendMessage parse it into a Uri to add theirs.
     */
    private static String buildDeviceUrl(Context context, String endpoint, String me) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return buildUrl(endpoint) + "?me=" + me + "&device=" + device;
    }

    /**
     * Writes one entry per theme id, either an object mapping offer and search to arrays or, for
     * default values under the empty key, a plain array, which is the shape parseThemes reads
     * back. Keys are visited in themeKeys order, so a default array replaces an object written
     * before it for the same theme, and a theme with no values under any key gets no entry.
     * Example: theme t with offer [a] gives {"t":{"offer":["a"]}}. A JSONException is logged and
     * the entries built so far are returned.
     */
    private static JSONObject themesToJson(HashMap<String, ThemeMap> themes) {
        JSONObject jsonThemes = new JSONObject();

        try {
            for (String themeId : themes.keySet()) {
                JSONObject jsonTheme = new JSONObject();
                for (String themeKey : ThemeMap.themeKeys()) {
                    List<String> values = themes.get(themeId).getValues(themeKey);
                    if (values != null) {
                        JSONArray jsonArr = new JSONArray();
                        for (String value : values) {
                            jsonArr.put(value);
                        }
                        // values without a type are stored directly as an array
                        if (TextUtils.isEmpty(themeKey)) {
                            jsonThemes.put(themeId, jsonArr);
                        } else {
                            jsonTheme.put(themeKey, jsonArr);
                            // Putting the same object again for each typed key keeps a single
                            // entry that gathers both the offer and search arrays.
                            jsonThemes.put(themeId, jsonTheme);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return jsonThemes;
    }

    /**
     * Builds the search body: a themes object keyed by theme node id, plus a top-level true flag
     * for each selected Match. Themes are loaded as LIST content from the filter theme list, or
     * from the general matchmaking theme list when no filter list is configured. Selected values
     * are looked up in the Choice by the theme's title, but written under its id. A null criteria
     * still yields {"themes":{}}.
     */
    private static JSONObject criteriaToJson(Choice criteria) {
        JSONObject jsonCriteria = new JSONObject();
        JSONObject jsonThemes = new JSONObject();
        try {
            jsonCriteria.put("themes", jsonThemes);

            if (criteria != null) {
                String[] matchMakingThemes = AppSettings.getMatchMakingThemes();
                String[] matchMakingFilterThemes = AppSettings.getMatchMakingFilterThemes();
                String[] matchmakingFilterTypes = AppSettings.getMatchMakingFilterTypes();

                List themes;
                if (matchMakingFilterThemes != null && matchMakingFilterThemes.length > 0) {
                    themes = new ContentLoader(Arrays.asList(matchMakingFilterThemes)).load(ContentKind.LIST);
                } else {
                    themes = new ContentLoader(Arrays.asList(matchMakingThemes)).load(ContentKind.LIST);
                }

                for (int i = 0; i < themes.size(); i++) {
                    ContentNode theme = (ContentNode) themes.get(i);

                    String type = null;
                    // Types pair with loaded themes by position: type i applies to theme i, and a
                    // theme past the end of the types array or with an empty type gets a plain
                    // array. Example: types [offer] with themes A and B give A:{offer:[...]} and
                    // B:[...].
                    if (matchmakingFilterTypes != null && matchmakingFilterTypes.length > i) {
                        type = matchmakingFilterTypes[i];
                    }

                    Collection<String> selectedValues = criteria.getValues(theme.getTitle());

                    // Themes with nothing selected are left out of the body.
                    if (selectedValues != null && selectedValues.size() > 0) {
                        JSONArray jsonArr = new JSONArray();
                        for (String value : selectedValues)
                            jsonArr.put(value);

                        if (TextUtils.isEmpty(type)) {
                            jsonThemes.put(theme.getId(), jsonArr);
                        } else {
                            JSONObject jsonType = new JSONObject();
                            jsonType.put(type, jsonArr);
                            jsonThemes.put(theme.getId(), jsonType);
                        }
                    }
                }


                // selected matches are sent as top-level flags
                for (Match match : criteria.getMatches()) {
                    // Unselected matches add nothing; no false flag is ever written.
                    if (match.isSelected()) {
                        jsonCriteria.put(match.getId(), true);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

        return jsonCriteria;
    }

    /**
     * Like isUserMissing, reads only the cache, so it is false before any load or save.
     */
    public static boolean isConfirmed() {
        return currentUser != null && currentUser.isMatchRequested;
    }

    /**
     * Returns the cached user if present. Otherwise it parses the JSON stored by saveUser under
     * the current version key, caches the result and returns it, or returns null when nothing is
     * stored. Optional string fields fall back to null, while lastChanged, confirmed and themes
     * are read with strict getters that throw when absent.
     */
    public static Contact loadUser(Context context) {
        if (currentUser != null) {
            return currentUser;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A null here means no user was saved under this version key.
        String jsonUser = preferences.getString(getVersionKey(), null);
        if (jsonUser != null) {
            try {
                JSONObject json = new JSONObject(jsonUser);
                currentUser = new Contact();
                currentUser.setId(json.optString("id", null));
                currentUser.setFullName(json.optString("fullName", null));
                currentUser.setTitle(json.optString("title", null));
                currentUser.setFirstName(json.optString("firstName", null));
                currentUser.setLastName(json.optString("lastName", null));
                currentUser.setEmail(json.optString("email", null));
                currentUser.setOrganization(json.optString("organization", null));
                currentUser.setPhone(json.optString("tel", null));
                currentUser.setWebsite(json.optString("web", null));
                currentUser.setPosition(json.optString("position", null));
                currentUser.setPhoto(json.optString("photo", null));
                currentUser.setHeadline(json.optString("headline", null));
                currentUser.lastChanged = json.getLong("lastChanged");
                currentUser.isMatchRequested = json.getBoolean("confirmed");

                JSONObject jsonThemes = json.getJSONObject("themes");
                currentUser.themes = MatchmakingApi.parseThemes(jsonThemes);
            } catch (JSONException e) {
                // On failure the partly filled Contact stays cached and is returned, with fields
                // after the failing getter left at their defaults.
                AppLogger.logException(e);
            }

            return currentUser;
        }

        return null;
    }

    // a theme is either an object keyed by type or a plain array of values
    public static HashMap<String, ThemeMap> parseThemes(JSONObject jsonThemes) throws JSONException {
        Iterator<String> keys = jsonThemes.keys();

        HashMap<String, ThemeMap> themes = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            ThemeMap themeMap = new ThemeMap();

            Object object = jsonThemes.get(key);
            // An object yields lists for offer, search and the empty key where present; any other
            // keys inside it are ignored.
            if (object instanceof JSONObject) {
                JSONObject jsonTheme = (JSONObject) object;
                for (String themeKey : ThemeMap.themeKeys()) {
                    JSONArray jsonArr = jsonTheme.optJSONArray(themeKey);
                    if (jsonArr != null) {
                        List<String> values = new ArrayList<>();
                        for (int i = 0; i < jsonArr.length(); i++)
                            values.add(jsonArr.getString(i));

                        themeMap.setValues(themeKey, values);
                    }
                }
            } else if (object instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) object;
                if (jsonArr != null) {
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++)
                        values.add(jsonArr.getString(i));

                    themeMap.setDefault(values);
                }
            }

            // Every key gets an entry, so a value that is neither object nor array still maps to
            // an empty ThemeMap. A JSONException from getString propagates to the caller.
            themes.put(key, themeMap);
        }

        return themes;
    }

    /**
     * Delegates with autoConfirm false, so no autoConfirm part is sent.
     */
    public static void registerUser(Context context, boolean cancellable, Contact user, ResponseCallback handler, String vcard) {
        boolean autoConfirm = false;
        sendRegistration(context, cancellable, user, handler, vcard, autoConfirm);
    }

    /**
     * Posts a multipart form to the register endpoint. It sends me only when the user has an id,
     * then lang, device, deviceToken, the user's themes as JSON, and the vCard as a file part
     * named me.vcf. A null user sends an empty themes object and no me part.
     */
    public static void sendRegistration(Context context, boolean cancellable, Contact user, ResponseCallback handler, String vcard, boolean autoConfirm) {
        HashMap<String, ThemeMap> criteriaThemes = user != null ? user.themes : new HashMap<String, ThemeMap>();

        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestBody vcardBody = RequestBody.create(
                MediaType.parse("text/vcard"),
                vcard);

        // When no push registration id exists, deviceToken is sent as an empty string.
        String deviceToken = ReceiverServiceHelper.getRegistrationId();

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (user != null && !TextUtils.isEmpty(user.getId())) {
            bodyBuilder.addFormDataPart("me", user.getId());
        }

        bodyBuilder
                .addFormDataPart("lang", StorageManager.INSTANCE.getLanguage())
                .addFormDataPart("device", device + "")
                .addFormDataPart("deviceToken", deviceToken != null ? deviceToken : "")
                .addFormDataPart("themes", themesToJson(criteriaThemes).toString())
                .addFormDataPart("vcf", "me.vcf", vcardBody);

        // The autoConfirm part is added only when requested, with the value 1.
        if (autoConfirm) {
            bodyBuilder.addFormDataPart("autoConfirm", "1");
        }

        MultipartBody body = bodyBuilder
                .build();

        // Computing Content-Length from the built body can throw IOException. It is logged and
        // passed to handler.onException, and no task runs.
        try {
            Request.Builder request = new Request.Builder()
                    .url(buildUrl("register"))
                    .addHeader("Content-Type", body.contentType().toString())
                    .addHeader("Content-Length", body.contentLength() + "")
                    .post(body);

            HttpRequestTask matchMakingTask = new HttpRequestTask(context, cancellable, request.build(), handler);
            matchMakingTask.execute();

        } catch (IOException e) {
            AppLogger.logNetworkAware(MatchmakingApi.class, e);
            handler.onException(e);
        }
    }

    /**
     * Asks the user endpoint for one profile via an extra user parameter. Unlike the other
     * requests here it runs on the thread-pool executor, so it can proceed in parallel with tasks
     * started by execute, which share one serial queue.
     */
    public static void fetchUser(Context context, boolean cancellable, ResponseCallback handler, String me, String user) {
        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "user", me) + "&user=" + user)
                .get();

        HttpRequestTask profileTask = new HttpRequestTask(context, cancellable, request.build(), handler);
        profileTask.executeOnExecutor(HttpRequestTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same user endpoint but sends lastChanged instead of user; the task is always
     * cancellable.
     */
    public static void updateLastChanged(Context context, ResponseCallback handler, String me, long lastChanged) {
        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "user", me) + "&lastChanged=" + lastChanged)
                .get();

        HttpRequestTask profileTask = new HttpRequestTask(context, true, request.build(), handler);
        profileTask.execute();
    }

    /**
     * Posts a zero-length body with no media type to resend, since OkHttp requires a body for
     * POST.
     */
    public static void resendConfirmation(Context context, ResponseCallback handler, String me) {
        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "resend", me))
                .post(RequestBody.create(null, new byte[0]));

        HttpRequestTask profileTask = new HttpRequestTask(context, true, request.build(), handler);
        profileTask.execute();
    }

    /**
     * Starts from criteriaToJson and then, in order, may replace themes with the user's own
     * themes, adds search when the query has non-blank text, and adds unread true when requested.
     * user must be non-null because its id goes into the URL. Example: null criteria, sendThemes
     * false, query " " and unread true give {"themes":{},"unread":true}. The returned task lets
     * callers cancel it.
     */
    public static AsyncTask<String, Void, Object> searchMatches(Context context, boolean cancellable, ResponseCallback handler, Contact user, Choice criteria, boolean sendThemes, String query, boolean unread) {
        JSONObject jsonCriteria = criteriaToJson(criteria);

        if (sendThemes) {
            try {
                // This overwrites the themes object built from the criteria, so per-theme filter
                // selections are dropped while Match flags remain.
                jsonCriteria.put("themes", themesToJson(user.themes));
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }

        if (query != null && !query.trim().isEmpty()) {
            try {
                jsonCriteria.put("search", query);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }

        if (unread) {
            try {
                jsonCriteria.put("unread", unread);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonCriteria.toString());

        // The whole body is logged, including any search text.
        AppLogger.logInfo(jsonCriteria.toString());

        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "matches", user.getId()))
                .method("POST", body);

        HttpRequestTask contactsTask = new HttpRequestTask(context, cancellable, request.build(), handler);
        return contactsTask.execute();
    }

    /**
     * Gets the chatusers list for the user's id and returns the task so callers can cancel it.
     */
    public static AsyncTask<String, Void, Object> fetchChatUsers(Context context, boolean cancellable, ResponseCallback handler, Contact user) {
        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "chatusers", user.getId()))
                .get();

        HttpRequestTask contactsTask = new HttpRequestTask(context, cancellable, request.build(), handler);
        return contactsTask.execute();
    }

    /**
     * Sends the message as a form field to the contact endpoint, with the recipient id as the
     * contact query parameter; the task is always cancellable.
     */
    public static void sendContactMessage(Context context, ResponseCallback handler, String me, String user, String message) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("message", message);

        FormBody body = formBody.build();

        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "contact", me) + "&contact=" + user)
                .post(body);

        HttpRequestTask contactsTask = new HttpRequestTask(context, true, request.build(), handler);
        contactsTask.execute();
    }

    /**
     * Sends a GET to user/delete. The response goes to a LogoutCallback built from the given
     * callback and context, which is how DeleteCallback is reached.
     */
    public static void deleteUser(final Context context, final String me, final DeleteCallback callback) {
        Request.Builder request = new Request.Builder()
                .url(buildDeviceUrl(context, "user/delete", me))
                .get();

        HttpRequestTask contactsTask = new HttpRequestTask(context, true, request.build(), new LogoutCallback(callback, context));
        contactsTask.execute();
    }

    /**
     * Parses the device URL into a Uri so that peer and the optional created_after value are
     * appended with query encoding. A null startDate omits created_after, and a given date is
     * formatted as ISO UTC.
     */
    public static AsyncTask<String, Void, Object> fetchMessages(Context context, boolean cancellable, ResponseCallback handler, Contact user, String peerId, Date startDate) {
        Uri.Builder uriBuilder = Uri.parse(buildDeviceUrl(context, "messages", user.getId())).buildUpon();
        uriBuilder.appendQueryParameter("peer", peerId);
        if (startDate != null) {
            uriBuilder.appendQueryParameter("created_after", DateUtils.formatIsoUtc(startDate));
        }

        Request.Builder request = new Request.Builder()
                .url(uriBuilder.build().toString())
                .get();

        HttpRequestTask contactsTask = new HttpRequestTask(context, cancellable, request.build(), handler);
        return contactsTask.execute();
    }

    /**
     * Sends the message text as a text/html body, with uuid, peer and the ISO UTC written_at time
     * as encoded query parameters; written_at is always added.
     */
    public static AsyncTask<String, Void, Object> sendMessage(Context context, boolean cancellable, ResponseCallback handler, Contact user, String uuid, String peer, String message, Date writtenAt) {
        Uri.Builder uriBuilder = Uri.parse(buildDeviceUrl(context, "messages/send", user.getId())).buildUpon();
        uriBuilder.appendQueryParameter("uuid", uuid);
        uriBuilder.appendQueryParameter("peer", peer);
        uriBuilder.appendQueryParameter("written_at", DateUtils.formatIsoUtc(writtenAt));

        RequestBody body = RequestBody.create(MediaType.parse("text/html"), message);

        Request.Builder request = new Request.Builder()
                .url(uriBuilder.build().toString())
                .post(body);

        HttpRequestTask contactsTask = new HttpRequestTask(context, cancellable, request.build(), handler);
        return contactsTask.execute();
    }
}
