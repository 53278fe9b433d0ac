package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import apptest.AppHarness;
import apptest.PageWebView;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** Where the links of a web page lead, and what a page that fails to load shows. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

  private static String page(WebView web) {
    return ((PageWebView) Shadow.extract(web)).getPage();
  }

  @Test
  public void remotePageThatFailsShowsTheErrorPageAndItsRetryLoadsItAgain() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "http://localhost:8787/pages/anreise.html");
    WebView web = AppHarness.visibleWebView(activity);
    // The failure is delivered by calling the WebViewClient's four-argument onReceivedError
    // directly, with a refused connection for the page's URL.
    shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused",
        "http://localhost:8787/pages/anreise.html");
    AppHarness.idle();
    // The failed page is replaced by the local error page.
    assertTrue(page(web), page(web).endsWith("/web/1/de/error.html"));
    AppHarness.clickLink(activity, "eyeguidecf://reload");
    // The reload link loads the failed URL again in the same WebView.
    assertEquals("http://localhost:8787/pages/anreise.html", page(web));
  }

  @Test
  public void linksOfAPageForOtherAppsAndTheBrowser() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");
    AppHarness.clickLink(activity, "tel:+49891234561");
    // A tel link is started as an ACTION_VIEW intent with the number's URI.
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, dial.getAction());
    assertEquals("tel:+49891234561", dial.getDataString());

    AppHarness.clickLink(activity, "mailto:info@alpha.example?subject=Messe");
    // The started intent carries the actual send intent in its EXTRA_INTENT extra, so the mail
    // fields are read from that inner intent.
    Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    // The address goes out as an array and the subject comes from the link's query.
    assertEquals("info@alpha.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Messe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // a copy address goes out as the list the mail apps read
    AppHarness.clickLink(activity, "mailto:info@alpha.example?subject=Messe&cc=presse@alpha.example");
    mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The cc query parameter becomes the first entry of the EXTRA_CC array.
    assertEquals("presse@alpha.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);

    // a document of the web goes to the viewer of the device, not into a page of the app
    AppHarness.clickLink(activity, "http://localhost:8787/pages/programm.pdf");
    Intent pdf = shadowOf(activity).getNextStartedActivity();
    assertEquals("http://localhost:8787/pages/programm.pdf", pdf.getDataString());
    // The current page stays on the local legende page after the document is handed over.
    assertTrue(page(AppHarness.visibleWebView(activity)).endsWith("/legende.html"));
  }

  @Test
  public void pageWithBookmarksTurnedOffOffersNone() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://webview/legende.html?title=Legende&bookmarkDisabled=1");
    AppHarness.finishPage(activity);
    Toolbar toolbar = activity.findViewById(R.id.left_toolbar);
    // After the load finishes, bookmarkDisabled=1 leaves the bookmark item hidden.
    assertFalse(toolbar.getMenu().findItem(R.id.default_menu_add_to_favorites).isVisible());
    AppHarness.open(activity, "eyeguidecf://webview/legende.html?title=Legende");
    AppHarness.finishPage(activity);
    // Opening the same page without the parameter shows the item again, so the setting belongs to
    // each link.
    assertTrue(toolbar.getMenu().findItem(R.id.default_menu_add_to_favorites).isVisible());
  }
}
