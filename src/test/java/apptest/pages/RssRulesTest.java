/*
 * Robolectric tests of the RSS feeds: the item count that the Info page gets as a script call, and
 * the warning a reader shows when its feed cannot be fetched. The count test reads the last URL
 * loaded into the page's WebView before and after opening the reader, so the reader has to be
 * opened and then left for the count to change.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.RssViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The count of new items on the Info page, and a feed that cannot be had. */
@RunWith(RobolectricTestRunner.class)
public class RssRulesTest {

  @Test
  public void newItemsCountedOnTheInfoPageUntilTheReaderShowsThem() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.familie_view).performClick();
    AppHarness.idle();
    WebView info = AppHarness.finishPage(activity);
    // The script gets two numbers, and the second drops from 1 to 0 once the reader has shown the
    // item.
    assertEquals("javascript: setRSSCount(1,1);", shadowOf(info).getLastLoadedUrl());

    AppHarness.clickLink(activity, "eyeguidecf://rssreader?index=1");
    assertEquals(List.of("*Programmheft online"), RssTest.rows(activity));
    AppHarness.back(activity);
    // Going back and finishing the page load makes the page report the new count.
    assertEquals("javascript: setRSSCount(1,0);", shadowOf(AppHarness.finishPage(activity)).getLastLoadedUrl());
  }

  @Test
  public void feedOfAServerThatCannotBeReachedShowsTheWarning() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // With the feeds forgotten first, the reader at index 0 shows the no-connection warning.
    RssTest.forgetFeeds();
    AppHarness.open(activity, "eyeguidecf://rssreader?index=0");
    assertTrue(Ui.shown(activity) instanceof RssViewerFragment);
    TextView warning = activity.findViewById(R.id.fragment_rss_viewer_network_warning);
    assertEquals(activity.getString(R.string.rss_no_connection), warning.getText().toString());
    // The warning must be visible as well as set.
    assertTrue(warning.isShown());
  }
}
