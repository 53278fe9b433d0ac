/*
 * Drives the main menu and the drawer menu of the app started by AppHarness and checks which
 * screens they open. The three tiles are clicked in turn, with each opened page checked and then
 * closed with back so the next tile starts from the menu again. The drawer test calls the drawer
 * WebView's client directly with app links, as a tap on a link in the page would.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  @Test
  public void theMainMenuTilesOpenTheirTabsPages() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    View tabBar = activity.findViewById(android.R.id.tabs);
    int[] tiles = {R.id.schwanger_view, R.id.geburt_view, R.id.familie_view};
    // Pages pair with the tiles by index, so the first tile opens ihome.html.
    String[] pages = {"ihome.html", "highlights.html", "index.html"};
    for (int i = 0; i < tiles.length; i++) {
      // Each pass begins on the main menu, which the back at the end of the previous pass
      // restores.
      assertTrue(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof MainMenuFragment);
      assertEquals(List.of("Pregnancy", "Birth", "Family"), AppHarness.visibleTexts(activity).subList(0, 3));
      assertEquals(View.GONE, tabBar.getVisibility());
      activity.findViewById(tiles[i]).performClick();
      AppHarness.idle();
      // visibleTexts reports a web view as "[web] " followed by the URL it shows.
      assertEquals("[web] file://" + page(pages[i]), AppHarness.visibleTexts(activity).get(0));
      assertEquals(View.VISIBLE, tabBar.getVisibility());
      AppHarness.back(activity);
    }
  }

  @Test
  public void theDrawerMenuPageOpensItsLinks() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    WebView menu = AppHarness.fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.web_fragment_webview);
    // Only the path is compared, so a query or fragment on the loaded URL does not matter.
    assertEquals(page("menu.html"), Uri.parse(shadowOf(menu).getLastLoadedUrl()).getPath());
    // a tap on a link of the menu page opens it in the main pane
    shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "eyeguidecf://companies?title=Aussteller");
    AppHarness.idle();
    // The exhibitor list opened by the companies link shows all five sample exhibitors.
    assertEquals(5, Lists.titles(activity).size());
    assertTrue(AppHarness.visibleTexts(activity).contains("Aussteller"));
    shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "eyeguidecf://calendar?id=T6&title=Programm");
    AppHarness.idle();
    assertTrue(AppHarness.visibleTexts(activity).contains("Programm"));
  }

  private static String page(String name) {
    // The path is taken from the file's URI in the same form as the URLs checked above.
    return StorageManager.INSTANCE.getWebFile(name).toURI().getPath();
  }
}
