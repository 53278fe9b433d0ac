/*
 * Walks through app links, a tab and the back key on the main activity. Each link or tab shows a
 * new screen, and back returns through them in reverse order. At the first screen, one back press
 * shows a quit toast and the next finishes the activity. The second test checks that a switchtab
 * link to a tab the app lacks leaves the current screen as it is.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

  @After
  public void tearDown() {
    AppHarness.close();
  }

  @Test
  public void appLinksAndTabsOpenScreensThatBackReturnsThrough() {
    // The title is percent-encoded UTF-8 and is decoded to "Vorträge" for display.
    EgcfFragmentActivity main = AppHarness.start("egcf-link://talks?title=Vortr%C3%A4ge");
    assertTrue(AppHarness.visibleTexts(main).contains("Vorträge"));
    // A second link reaches the same activity instance instead of starting another one.
    assertSame(main, AppHarness.handOver(AppHarness.launch("eyeguidecf://companies?title=Aussteller")));
    assertTrue(AppHarness.visibleTexts(main).contains("Aussteller"));
    TabWidget tabs = main.findViewById(android.R.id.tabs);
    tabs.getChildTabViewAt(5).performClick(); // Info
    AppHarness.idle();
    assertTrue(AppHarness.visibleTexts(main).stream().anyMatch(t -> t.endsWith("/web/1/de/index.html")));

    AppHarness.back(main);
    assertTrue(AppHarness.visibleTexts(main).contains("Aussteller"));
    AppHarness.back(main);
    assertTrue(AppHarness.visibleTexts(main).contains("Vorträge"));
    AppHarness.back(main);
    // The first back press on the first screen only shows the quit toast.
    assertEquals(main.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    AppHarness.back(main);
    assertTrue(main.isFinishing());
  }

  @Test
  public void switchTabLinkToATabTheAppLacksKeepsTheScreen() {
    EgcfFragmentActivity main = AppHarness.start("egcf-link://talks?title=Vortr%C3%A4ge");
    AppHarness.open(main, "eyeguidecf://switchtab?controllerType=EVENTS");
    assertFalse(main.isFinishing());
    assertTrue(AppHarness.visibleTexts(main).contains("Vorträge"));
  }
}
