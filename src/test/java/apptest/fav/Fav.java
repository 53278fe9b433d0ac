package apptest.fav;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apptest.AppHarness;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/** Shared steps of the favourites tests. */
final class Fav {

  private Fav() {
  }

  /** Opens the favourites tab (favorites.html) and lets its page load. */
  static WebView favouritesTab(Activity activity) {
    ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
    AppHarness.idle();
    return AppHarness.finishPage(activity);
  }

  /** Taps the toolbar menu item of the shown screen, as the user does; the screen handles it. */
  static void menu(Activity activity, int itemId) {
    if (!AppHarness.menu(activity, itemId)) {
      throw new AssertionError("menu item not handled: " + activity.getResources().getResourceEntryName(itemId));
    }
  }

  /** The list row (a child of a ListView or RecyclerView) that shows the text; fails without one. */
  static View row(Activity activity, String text) {
    View row = findRow(activity.getWindow().getDecorView(), text);
    if (row == null) {
      throw new AssertionError("no row " + text + ": " + AppHarness.screenText(activity));
    }
    return row;
  }

  private static View findRow(View view, String text) {
    if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) view;
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if ((group instanceof AbsListView || group instanceof RecyclerView) && shows(child, text)) {
        return child;
      }
      View found = findRow(child, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static boolean shows(View view, String text) {
    if (view instanceof TextView) {
      return text.contentEquals(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** An earlier install on this device (the harness's ANDROID_ID) synced with the e-mail account and confirmed it. */
  static void syncedBefore(StandInServer server, String email) throws Exception {
    String query = "email=" + URLEncoder.encode(email, "UTF-8") + "&uid=0123456789abcdef";
    post(query);
    server.sync.confirm(email);
    post(query);
  }

  /** A sync with no favourites, posted as a device does. */
  static void post(String query) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8787/sync/favourites?" + query).openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write("{\"favorites\":[]}".getBytes("UTF-8"));
    c.getResponseCode();
  }
}
