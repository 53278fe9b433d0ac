/*
 * Covers the web pages opened from the Info page. A local page from the app's own files gets zoom
 * controls and a bookmark toggle, a remote page shows a progress bar and can be handed to the
 * browser, and a URL that carries a user name asks for a login first. Robolectric's WebView
 * fetches nothing, so loaded plays the title callback and then AppHarness.finishPage, reaching the
 * state a device reports after a load. info starts the app on the Info page; menuShows reads
 * whether an item of the main pane's tool bar menu is visible.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import apptest.AppHarness;
import apptest.PageWebView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;
import de.teldatix.android.eyeguidecf.search2.SearchResultsFragment;
import de.teldatix.android.eyeguidecf.themes.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** The web pages of the Info page: local, remote and protected ones. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

  /**
   * Opens the Info page from the home screen and idles until it is shown.
   */
  private static EgcfFragmentActivity info() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.familie_view).performClick();
    AppHarness.idle();
    return activity;
  }

  /** What a device's WebView reports when it loads the page: its title, then its end. */
  private static WebView loaded(EgcfFragmentActivity activity, String title) {
    // The title goes through the WebChromeClient before the load is finished, in the order a
    // device reports them.
    WebView web = AppHarness.visibleWebView(activity);
    shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
    return AppHarness.finishPage(activity);
  }

  private static boolean menuShows(EgcfFragmentActivity activity, int id) {
    return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu().findItem(id).isVisible();
  }

  @Test
  public void localPageBookmarkedAndItsAppLinks() {
    EgcfFragmentActivity activity = info();
    // zoomEnabled=1 turns the built-in zoom controls on, as checked below.
    AppHarness.clickLink(activity, "eyeguidecf://webview/legende.html?zoomEnabled=1");
    assertTrue(Ui.shown(activity) instanceof WebFragment);
    WebView web = loaded(activity, "Legende");
    // The PageWebView shadow reports the page the WebView was given; the relative link resolved to
    // a local file ending in /web/1/de/legende.html.
    String page = ((PageWebView) Shadow.extract(web)).getPage();
    assertTrue(page, page.endsWith("/web/1/de/legende.html"));
    assertTrue(web.getSettings().getBuiltInZoomControls());

    // a local page is bookmarked (a second time removes it), and is not for the browser
    assertTrue(menuShows(activity, R.id.default_menu_add_to_favorites));
    assertTrue(!menuShows(activity, R.id.default_menu_open_in_browser));
    Ui.menu(activity, R.id.default_menu_add_to_favorites);
    List<String> bookmarks = new ArrayList<>();
    // Page bookmarks are stored as favourite entries of the Theme class, each entry holding the
    // link first and the title second.
    for (String[] entry : AppContext.getInstance().getFavouriteEntries(Theme.class)) {
      bookmarks.add(entry[0] + " " + entry[1]);
    }
    // The link is kept whole with its query, and the title is the one the page reported through
    // onReceivedTitle.
    assertEquals(List.of("eyeguidecf://webview/legende.html?zoomEnabled=1 Legende"), bookmarks);
    // Tapping the same menu item again removes the bookmark.
    Ui.menu(activity, R.id.default_menu_add_to_favorites);
    assertEquals(0, AppContext.getInstance().getFavouriteEntries(Theme.class).size());

    // the app links of a page open the app's screens
    AppHarness.back(activity);
    AppHarness.clickLink(activity, "eyeguidecf://webview/quicklinks.html?isIndex=1");
    AppHarness.clickLink(activity, "eyeguidecf://dbsearch?title=Suche");
    assertTrue(Ui.shown(activity) instanceof SearchResultsFragment);
  }

  @Test
  public void remotePageOfTheServerOpensInTheBrowserOnRequest() {
    // Robolectric's WebView fetches nothing: the page is the URL it is given, and its progress
    EgcfFragmentActivity activity = info();
    AppHarness.clickLink(activity, "http://localhost:8787/pages/anreise.html");
    assertTrue(Ui.shown(activity) instanceof WebFragment);
    // The progress bar stays visible until the page reports progress 100.
    View progress = activity.findViewById(R.id.web_fragment_progress_bar_layout);
    assertEquals(View.VISIBLE, progress.getVisibility());
    WebView web = AppHarness.visibleWebView(activity);
    assertEquals("http://localhost:8787/pages/anreise.html", shadowOf(web).getLastLoadedUrl());
    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    assertEquals(View.GONE, progress.getVisibility());
    loaded(activity, "anreise");

    assertTrue(menuShows(activity, R.id.default_menu_open_in_browser));
    Ui.menu(activity, R.id.default_menu_open_in_browser);
    // Opening in the browser asks first, and the positive answer starts the browser.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // The browser is started with an ACTION_VIEW intent carrying the page's URL.
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://localhost:8787/pages/anreise.html", browser.getDataString());
  }

  @Test
  public void protectedPageAsksForTheLoginFirst() {
    EgcfFragmentActivity activity = info();
    // The stored user name is offered in the login dialog's first field.
    EyeGuideCFApp.getInstance().putStringPref("favsynchuser", "presse");
    AppHarness.clickLink(activity, "http://presse@localhost:8787/pages/pressebereich.html");
    Dialog login = AppHarness.question();
    assertTrue(AppHarness.describe(login).contains(activity.getString(R.string.login_credentials_text)));
    List<EditText> fields = new ArrayList<>();
    // collect gathers the dialog's text fields depth first in view order, so the user name comes
    // before the password.
    collect(login.getWindow().getDecorView(), fields);
    assertEquals("presse", fields.get(0).getText().toString());

    // cancelled: nothing opens
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    // Cancelling the login starts no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());

    // logged in: the credentials are kept and the page opens
    AppHarness.clickLink(activity, "http://presse@localhost:8787/pages/pressebereich.html");
    fields.clear();
    collect(AppHarness.question().getWindow().getDecorView(), fields);
    fields.get(1).setText("geheim");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // The password typed into the second field is kept in the favsynchpass preference.
    assertEquals("geheim", EyeGuideCFApp.getInstance().getStringPref("favsynchpass"));
    Intent page = shadowOf(activity).getNextStartedActivity();
    // After the login the page is opened as a started activity with its URL unchanged, user name
    // included.
    assertEquals("http://presse@localhost:8787/pages/pressebereich.html", page.getDataString());
  }

  private static void collect(View v, List<EditText> out) {
    // Depth-first walk: an EditText is collected and a ViewGroup is searched child by child in
    // order.
    if (v instanceof EditText) {
      out.add((EditText) v);
    } else if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        collect(((android.view.ViewGroup) v).getChildAt(i), out);
      }
    }
  }
}
