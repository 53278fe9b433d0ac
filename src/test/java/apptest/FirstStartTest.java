/*
 * Starts the app without a link and checks what a first start leaves behind. The database, picture
 * and web content must be stored at the versions bundled in the app, and the eyec file and a map
 * tile must be on disk. The home screen built from them is then checked step by step: the main
 * menu fragment in the left layout, the page loaded in the drawer's WebView, and the tab bar's
 * indicator texts. Last, a tap on a menu tile must open its page while the tab bar stays visible.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.content.ContentKind;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

  @Test
  public void firstStartInstallsTheContentAndShowsTheHomeScreen() {
    EgcfFragmentActivity activity = AppHarness.start(null);

    // the bundled content is installed under the versions the app holds
    for (ContentKind kind : new ContentKind[] {ContentKind.DATABASE, ContentKind.PICTURES, ContentKind.WEB}) {
      // If any of the three kinds has a stored version that differs from the bundled one, the
      // first-start install skipped that kind or failed on it.
      assertEquals(DataUpdater.getBundledVersion(kind), DataUpdater.getStoredVersion(kind));
    }
    assertTrue(StorageManager.INSTANCE.getEyecFile().isFile());
    assertTrue(StorageManager.INSTANCE.getMapTileFile("1-1000-0-0.png").isFile());

    // home: the main menu, the drawer with the menu page, the tabs of uicustom.plist
    assertTrue(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof MainMenuFragment);
    assertTrue(AppHarness.visibleTexts(activity).contains(activity.getString(R.string.main_menu_pregnancy)));
    MainFragment drawer = (MainFragment) AppHarness.fragmentIn(activity, R.id.left_drawer);
    WebView menu = drawer.getView().findViewById(R.id.web_fragment_webview);
    // Only the path parts are compared, so the file must match even if the scheme or encoding in
    // the loaded URL differs from File.toURI.
    assertEquals(StorageManager.INSTANCE.getWebFile("menu.html").toURI().getPath(),
        android.net.Uri.parse(shadowOf(menu).getLastLoadedUrl()).getPath());
    TabWidget tabs = activity.findViewById(android.R.id.tabs);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_text)).getText().toString());
    }
    // The titles are compared in order, so reordering the tabs in the app's tab configuration
    // breaks this line.
    assertEquals(List.of("Katalog", "Highlights", "Hallenplan", "Favoriten", "Matchmaking", "Info"), titles);

    // a tile of the main menu opens its tab, with the tab bar
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    assertTrue(AppHarness.visibleTexts(activity).stream().anyMatch(t -> t.endsWith("/web/1/de/ihome.html")));
    assertEquals(View.VISIBLE, tabs.getVisibility());
  }
}
