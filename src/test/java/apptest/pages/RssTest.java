package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.content.FeedCache;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.RssViewerFragment;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The news reader of the Info page. */
@RunWith(RobolectricTestRunner.class)
public class RssTest {

  /** The rows of the reader shown: title, and "*" in front while unread. */
  static List<String> rows(EgcfFragmentActivity activity) {
    ListView list = activity.findViewById(R.id.rss_viewer_list);
    List<String> rows = new ArrayList<>();
    // The adapter a ListView returns counts its header views too, so starting at
    // getHeaderViewsCount skips them; with one header and two items, i runs over 1 and 2.
    for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
      // A fresh row view is built with no view to reuse, so its title and unread marker come from
      // the adapter's state at the moment of the call rather than from what happens to be laid
      // out.
      View row = list.getAdapter().getView(i, null, list);
      String title = ((android.widget.TextView) row.findViewById(R.id.rss_title)).getText().toString();
      // The unread state is read only from whether the rss_unread view is visible, and shows as a
      // leading "*".
      rows.add((row.findViewById(R.id.rss_unread).getVisibility() == View.VISIBLE ? "*" : "") + title);
    }
    return rows;
  }

  /** Forgets the feeds that an earlier test of this JVM fetched (FeedCache lives as long as it). */
  static void forgetFeeds() {
    for (int i = 0; i < FeedCache.getInstance().getFeedCount(); i++) {
      FeedCache.getInstance().removeCached(FeedCache.getInstance().getFeedUrl(i));
    }
  }

  static void tap(EgcfFragmentActivity activity, int row) {
    ListView list = activity.findViewById(R.id.rss_viewer_list);
    // The row index is counted from the first item, so the header count is added to get the
    // adapter position: with one header, row 1 is position 2.
    int position = row + list.getHeaderViewsCount();
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    // Idling lets the navigation started by the click finish before the caller checks which
    // fragment is shown.
    AppHarness.idle();
  }

  @Test
  public void feedOfTheServerReadStateKeptAndItemsOpenTheirPage() throws Exception {
    StandInServer server = StandInServer.start();
    try {
      server.pages.addNews("news", "Messe öffnet", "<p>Einlass ab 9 Uhr.</p>", "http://localhost:8787/pages/einlass.html");
      server.pages.addNews("news", "Neue Halle", "", "http://localhost:8787/pages/halle.html");
      EgcfFragmentActivity activity = AppHarness.start(null);
      forgetFeeds();
      activity.findViewById(R.id.familie_view).performClick();
      AppHarness.idle();
      AppHarness.clickLink(activity, "eyeguidecf://rssreader?index=0");
      assertTrue(Ui.shown(activity) instanceof RssViewerFragment);
      // The item added second is listed first, and both start unread.
      assertEquals(List.of("*Neue Halle", "*Messe öffnet"), rows(activity));

      // an item with a text shows it in a page of its own
      tap(activity, 1);
      WebFragment page = (WebFragment) Ui.shown(activity);
      // The page of an item with a text is handed over as a URI whose stringdata query parameter
      // carries the HTML, so the check reads the title and text back from there.
      String html = Uri.parse(page.getArguments().getString("uri")).getQueryParameter("stringdata");
      assertTrue(html, html.contains("<h2>Messe öffnet</h2>") && html.contains("Einlass ab 9 Uhr."));
      AppHarness.back(activity);
      // Coming back, only the tapped item has lost its unread mark.
      assertEquals(List.of("*Neue Halle", "Messe öffnet"), rows(activity));

      // an item with only a link opens the page of the server
      tap(activity, 0);
      assertEquals("http://localhost:8787/pages/halle.html", AppHarness.visibleWebView(activity).getUrl());

      // read state kept when the reader opens again
      AppHarness.back(activity);
      // The first back leaves the server's page for the reader and the second leaves the reader,
      // so the next link builds the reader anew.
      AppHarness.back(activity);
      AppHarness.clickLink(activity, "eyeguidecf://rssreader?index=0");
      // Neither row is starred any more, so the read marks are kept beyond the reader's lifetime.
      assertEquals(List.of("Neue Halle", "Messe öffnet"), rows(activity));
    } finally {
      // Stopped in finally so the server goes away even when an assertion fails.
      server.stop();
    }
  }

  @Test
  public void localFeedShowsTheItemsWhoseDateHasCome() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.familie_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://rssreader?index=1");
    // The local feed, at index 1, lists a single item.
    assertEquals(List.of("*Programmheft online"), rows(activity));
    tap(activity, 0);
    assertTrue(Ui.shown(activity) instanceof WebFragment);
    AppHarness.back(activity);
    assertEquals(List.of("Programmheft online"), rows(activity));
  }
}
