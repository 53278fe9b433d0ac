/*
 * A Robolectric test that exhibitor favourites are added from the list and from the detail screen,
 * kept across an app restart, sorted as the settings choose, and removed in both places. Tapping
 * the same control a second time removes the favourite it added. rows reads the favourites list
 * through its adapter.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

  @Test
  public void favouritesAreAddedAndRemovedKeptAndSorted() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // added from the exhibitor list, then from the detail screen
    AppHarness.open(activity, "eyeguidecf://companies");
    // The row's mode image is the list's favourite toggle.
    Fav.row(activity, "Beta Werkzeuge AG").findViewById(R.id.static_ui_element_list_item_mode_image).performClick();
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    AppHarness.open(activity, "eyeguidecf://settings?target=fav");
    // Manual sorting keeps the order in which favourites were added.
    activity.findViewById(R.id.page_settings_favourites_exhibitors_sort_manual).performClick();

    // kept across a restart, in the order added
    AppHarness.close();
    activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    // Beta was added first, so manual order puts it ahead of Alpha.
    assertEquals(List.of("Beta Werkzeuge AG", "Alpha Maschinenbau GmbH"), rows(activity));
    AppHarness.open(activity, "eyeguidecf://settings?target=fav");
    activity.findViewById(R.id.page_settings_favourites_exhibitors_sort_alpha).performClick();
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG"), rows(activity));

    // removed from the detail screen and from the list
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    // A second tap on the title removes F1.
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    AppHarness.open(activity, "eyeguidecf://companies");
    Fav.row(activity, "Beta Werkzeuge AG").findViewById(R.id.static_ui_element_list_item_mode_image).performClick();
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    // Both toggles removed their favourites, so the list is empty.
    assertEquals(List.of(), rows(activity));
  }

  private static List<String> rows(EgcfFragmentActivity activity) {
    ListView list = activity.findViewById(R.id.fav_list_listview);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      // Items are read from the adapter, so rows that are not laid out are counted too.
      rows.add(list.getItemAtPosition(i).toString());
    }
    return rows;
  }
}
