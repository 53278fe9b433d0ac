/*
 * Shows one chat conversation in a web view and keeps it in step with push events.
 * createContentView reads the receiver, initials and avatar from the fragment URI and loads the
 * current user; onStart registers the fragment with PushNotificationManager and starts a message
 * fetch, and onStop undoes both. Message JSON is rendered only after the page has committed:
 * pendingMessages waits until pageLoaded is true, then loadHtmlData turns each entry into a
 * JavaScript loadMessage call through appendMessage. Push callbacks are posted to a main-looper
 * handler, and in-page links to the chat action host with path send enqueue an outgoing message
 * and show it at once.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends WebFragment implements PushListener {
    String initials;
    String avatarUrl;
    String receiverId;
    Contact currentUser;
    /**
     * Set to the created_at of each parsed message, so after loadHtmlData it holds the last array
     * entry's date; it is null until a message is parsed and is passed to fetchMessages.
     */
    Date lastMessageDate;
    boolean pageLoaded;
    /**
     * JSON array text waiting to be rendered; isRssFeedPage renders and clears it only once
     * pageLoaded is true.
     */
    String pendingMessages;
    /**
     * Non-null while a fetch is held, which stops loadMessages from starting a second one.
     */
    protected AsyncTask<?, ?, ?> loadTask;
    /**
     * Bound to the main looper so that push callbacks run their runnables on the main thread,
     * where the web view is used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    final void loadMessages() {
        if (loadTask == null) {
            loadTask = MatchmakingApi.fetchMessages(getContext(), true, new AppointmentCallback(this), currentUser,
                    receiverId, lastMessageDate);
        }
    }

    public String getReceiverId() {
        return receiverId;
    }

    /**
     * Renders pendingMessages only when the page has committed and messages are waiting;
     * pendingMessages is cleared whatever the outcome, so text that fails to parse is logged with
     * its exception and not retried.
     */
    protected void isRssFeedPage() {
        if (pageLoaded && pendingMessages != null) {
            try {
                loadHtmlData(pendingMessages);
            } catch (Exception e) {
                AppLogger.logInfo(pendingMessages);
                AppLogger.logException(e);
            }
            pendingMessages = null;
        }
    }

    @Override
    public void onStart() {
        PushNotificationManager.getInstance().setListener(this);
        loadMessages();
        super.onStart();
    }

    @Override
    public void onStop() {
        PushNotificationManager.getInstance().setListener(null);
        // Cancelling and clearing the task lets the next onStart begin a fresh fetch, since
        // loadMessages skips when a task is held.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onStop();
    }

    /**
     * Reports whether the chat with sender s is on screen: when s equals receiverId and an
     * activity is attached, a notification sound task is posted and true is returned; any other
     * sender gets false. s must not be null.
     */
    @Override
    public boolean isChatOpen(String s) {
        if (s.equals(getReceiverId()) && getActivity() != null) {
            handler.post(new NotificationSoundTask(this));
            return true;
        }
        return false;
    }

    /**
     * Reads the query parameters before the base view is built; e.g. a URI ending
     * ?receiver=42&initials=AB gives receiverId 42, initials AB and avatarUrl null, which
     * appendMessage then sends as an empty string.
     */
    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        receiverId = uri.getQueryParameter("receiver");
        initials = uri.getQueryParameter("initials");
        avatarUrl = uri.getQueryParameter("avatar");
        currentUser = MatchmakingApi.loadUser(getContext());
        return super.createContentView(layoutInflater, viewGroup, bundle);
    }

    @Override
    protected void onPageCommit(WebView webView) {
        // Set before isRssFeedPage runs, because that method renders only when pageLoaded is true;
        // messages fetched earlier appear now.
        pageLoaded = true;
        super.onPageCommit(webView);
        isRssFeedPage();
        // With push notifications off, every page commit shows a hint dialog offering settings or
        // cancel; the context check is needed because the builder requires one.
        if (!AppSettings.isPushNotificationsEnabled() && getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.mm_chat_allow_push_hint);
            builder.setPositiveButton(R.string.open_settings, new OpenSettingsListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelPushListener(this));
            builder.create().show();
        }
    }

    @Override
    protected boolean canOpenInBrowser() {
        return false;
    }

    /**
     * Parses a JSON array of message objects and appends each in order. Every field is read with
     * getString, so a missing key throws JSONException and stops the loop, with earlier entries
     * already appended. The status takes the strongest flag: read "1" gives read, else sent "1"
     * gives delivered, else sent; e.g. read "0" with sent "1" gives delivered. A message counts as
     * the user's own when sender_id equals the current user's id.
     */
    protected void loadHtmlData(String jsonArrayString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonArrayString);

        for (int i = 0; i < jsonArray.length(); ++i) {

            JSONObject json = jsonArray.getJSONObject(i);

            String messageId = json.getString("id");
            String message = json.getString("message");
            String createdAt = json.getString("created_at");
            String senderId = json.getString("sender_id");
            String read = json.getString("read");
            String sent = json.getString("sent");

            String status = "";
            if ("1".equals(read)) {
                status = getString(R.string.mm_chat_status_read);
            } else if ("1".equals(sent)) {
                status = getString(R.string.mm_chat_status_delivered);
            } else {
                status = getString(R.string.mm_chat_status_sent);
            }

            lastMessageDate = DateUtils.parseUtcDate(createdAt);

            appendMessage(messageId, message, lastMessageDate, status, currentUser.getId().equals(senderId),
                    senderId);
        }
    }

    @Override
    public void onMessageReceived(String messageId, String message) {
        handler.post(new ChatStatusTask(this, messageId, message));
    }

    @Override
    public void onMessagesRead(Collection<String> ids) {
        handler.post(new MarkReadRunnable(this, ids));
    }

    /**
     * Marks the id handled in the push manager first, then calls the page's loadMessage with eight
     * quoted arguments: id, initials, avatar, text, the date formatted in UTC, status, direction
     * and sender id. Status is passed only for own messages and is empty for incoming ones; null
     * initials or avatar become empty strings.
     */
    protected void appendMessage(String messageId, String text, Date messageDate, String status, boolean byMe, String senderId) {
        PushNotificationManager.getInstance().markHandled(messageId);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        String js = String.format("javascript: loadMessage(%s, %s, %s, %s, %s, %s, %s, %s);",
                StringUtils.quoteString(messageId),
                StringUtils.quoteString(initials == null ? "" : initials),
                StringUtils.quoteString(avatarUrl == null ? "" : avatarUrl),
                StringUtils.quoteString(text),
                StringUtils.quoteString(format.format(messageDate)),
                StringUtils.quoteString(byMe ? status : ""),
                StringUtils.quoteString(byMe ? "outgoing" : "incoming"),
                StringUtils.quoteString(senderId));

        webView.loadUrl(js);
    }

    @Override
    protected boolean shouldShowSettings() {
        return false;
    }

    @Override
    protected boolean isBookmarkable() {
        return false;
    }

    /**
     * Consumes only links whose scheme UriFactory accepts, whose host equals the app's chat action
     * ignoring case, and that have a path; any such path is consumed even when it is not send, and
     * every other URL returns false.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView webView, Uri url) {
        String scheme = url.getScheme();

        boolean consumed = false;
        if (UriFactory.isEgcfOrAppLink(scheme)) {
            if (url.getHost().equalsIgnoreCase(EyeGuideCFApp.getInstance().chatAction)) {

                String path = url.getPath();

                if (path != null) {

                    // Strips one leading slash so that the path /send matches send.
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }

                    int status = -1;
                    // The hash case is paired with an exact equals check, so only the literal path
                    // send sets status 0; other paths keep -1 and do nothing.
                    switch (path.hashCode()) {
                        case 3526536:
                            if (path.equals("send")) {
                                status = 0;
                            }
                            break;
                    }

                    switch (status) {
                        case 0:

                            String text = url.getQueryParameter("text");

                            // The text is HTML-escaped before it is enqueued and shown, so the
                            // same escaped string is both sent and displayed.
                            text = StringUtils.escapeHtml(text);

                            // The id returned here becomes the id of the locally shown entry.
                            String messageId = PushNotificationManager.getInstance().enqueueRequest(receiverId, text, new Date(), currentUser);

                            String status1 = getString(R.string.mm_chat_status_sending);

                            // immediate feedback
                            appendMessage(messageId, text, new Date(), status1, true, currentUser.getId());
                            break;
                    }

                    consumed = true;
                }
            }

        }

        return consumed;
    }
}
