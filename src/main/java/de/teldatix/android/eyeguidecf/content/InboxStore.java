/*
 * Stores notifications as a JSON array in the app preference "inbox" and reads them back as feed
 * items. addNotification loads the whole list, appends one string-map entry with a due date and
 * saves the whole list again. getInboxItemsBefore loads the list and returns only entries whose
 * date has been reached. Every entry is built by buildEntry with the short keys declared below.
 */
package de.teldatix.android.eyeguidecf.content;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.RssParser.FeedItem;
import de.teldatix.android.eyeguidecf.util.StringEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InboxStore {

  private static String TITLE_KEY = "title";
  private static String TEXT_KEY = "txt";
  private static String CONTENT_KEY = "content";
  private static String URL_KEY = "url";
  private static String ID_KEY = "id";
  private static String DATE_KEY = "date";

  /**
   * Chat notifications are skipped. The id comes from the last custom entry holding one of the
   * action-id keys, or else a random UUID, and is prefixed with the type, so type "geo" with id 42
   * gives "geo:42". A null type is logged and produces the prefix "null:".
   */
  public static void addNotification(String title, String body, Uri url, StringEntry[] custom, String type, int showInSeconds) {
    if ("chat".equals(type))
      return;
    String geofenceActionId = null;
    String content = null;
    if (custom != null) {
      for (StringEntry entry : custom) {
        String field = entry.getKey();
        switch (field) {
        case "beaconActionId":
        case "geofenceActionId":
        case "EXTRA_TIMED_NOTIFICATION_ID":
        case "PUSH_RECEIVER_EXTRA__ACTION_ID":
          geofenceActionId = entry.getValue();
          break;
        case "PUSH_RECEIVER_EXTRA__CONTENT":
          content = entry.getValue();
          break;
        default:
          break;
        }
      }
    }
    String id;
    if (geofenceActionId != null) {
      id = geofenceActionId;
    } else {
      id = UUID.randomUUID().toString();
    }
    try {
      if (type == null) {
        Exception e = new Exception("type is null");
        e.fillInStackTrace();
        AppLogger.logException(e);
      }
    } catch (Exception e) {

    }
    id = type + ":" + id;
    List<Map<String, String>> inbox = loadInbox();
    // A missing or unparseable stored list starts again as an empty list, so after a parse failure
    // the old entries are dropped on the next save.
    if (inbox == null) {
      inbox = new ArrayList<Map<String, String>>();
    }
    Date showDate = new Date();
    // The entry becomes due showInSeconds from now, so 60 hides it from getInboxItemsBefore for a
    // minute, and a negative value makes it due at once.
    showDate.setTime(showDate.getTime() + TimeUnit.SECONDS.toMillis(showInSeconds));
    String dateString = DateUtils.formatHttpDate(showDate);
    Map<String, String> entry = buildEntry(title, body, content, url != null ? url.toString() : null, id, dateString);
    inbox.add(entry);
    saveInbox(inbox);
  }

  /**
   * Title, content and url are stored only when non-null; text, id and date are always put, even
   * when null.
   */
  private static Map<String, String> buildEntry(String title, String body, String content, String url, String id, String dateString) {
    Map<String, String> entry = new HashMap<String, String>();
    if (title != null)
      entry.put(TITLE_KEY, title);
    if (content != null)
      entry.put(CONTENT_KEY, content);
    entry.put(TEXT_KEY, body);
    if (url != null)
      entry.put(URL_KEY, url);
    entry.put(ID_KEY, id);
    entry.put(DATE_KEY, dateString);
    return entry;
  }

  /**
   * Returns null when the preference is unset, or when any entry lacks txt, id or date, because
   * getString throws and the whole load fails. optString turns absent optional keys into empty
   * strings, so a reloaded entry holds "" where the saved one had no key.
   */
  private static List<Map<String, String>> loadInbox() {
    String inboxJson = EyeGuideCFApp.getInstance().getPrefString("inbox");
    if (inboxJson != null) {

      try {
        List<Map<String, String>> inbox = new ArrayList<>();
        final JSONArray jsonArray = (JSONArray) new JSONTokener(inboxJson).nextValue();
        for (int i = 0; i < jsonArray.length(); ++i) {
          final JSONObject jsonObject = jsonArray.getJSONObject(i);
          Map<String, String> entry = buildEntry(jsonObject.optString(TITLE_KEY), jsonObject.getString(TEXT_KEY),
              jsonObject.optString(CONTENT_KEY), jsonObject.optString(URL_KEY),
              jsonObject.getString(ID_KEY), jsonObject.getString(DATE_KEY));
          inbox.add(entry);
        }
        return inbox;
      } catch (JSONException e) {
        AppLogger.logException(e);
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Writes the complete list each time and replaces the stored string.
   */
  private static void saveInbox(List<Map<String, String>> inbox) {
    JSONArray array = new JSONArray();
    for (Map<String, String> entry : inbox) {
      array.put(new JSONObject(entry));
    }
    EyeGuideCFApp.getInstance().putPrefString("inbox", array.toString());
  }

  /**
   * now is epoch milliseconds, compared with each entry's parsed date. An empty title moves the
   * body into the title. An entry whose item has no date is logged and skipped, and an exception
   * while building one item skips only that entry.
   */
  public static List<FeedItem> getInboxItemsBefore(long now) {
    List<FeedItem> inboxItems = new ArrayList<FeedItem>();
    List<Map<String, String>> inbox = loadInbox();
    if (inbox != null) {
      for (Map<String, String> entry : inbox) {
        try {
          String entryTitle = entry.get(TITLE_KEY);
          String entryBody = entry.get(TEXT_KEY);
          String entryContent = entry.get(CONTENT_KEY);
          String title = entryTitle;
          String body = entryBody;
          if (TextUtils.isEmpty(entryTitle)) {
            title = entryBody;
            body = null;
          }
          FeedItem item = new FeedItem(title, body, entry.get(URL_KEY), entryContent,
              entry.get(DATE_KEY), entry.get(ID_KEY), null);
          if (item.getPubDate() == null)
            AppLogger.logError("inbox item without date: " + title + " guid: " + item.getLinkOrGuid());
          else if (item.getPubDate().getTime() <= now)
            inboxItems.add(item);
        } catch (Exception e) {
          AppLogger.logException(e);
        }
      }
    }
    return inboxItems;
  }
}
