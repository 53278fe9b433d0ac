/*
 * Robolectric tests of the exhibitor list screen, driven through its UI. Each test starts the app,
 * sometimes after inserting extra FIRMEN rows, and opens the list by a companies link. It then
 * acts on toolbar items, the text filter, the filter bar or rows, and checks titles, section
 * headers and visible texts through the Lists helpers. sortBy checks the sort item's title before
 * tapping it, since that title names the next order. sections reads the headers from the list's
 * SectionedAdapter.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {

  @Test
  public void theListSortsFiltersAndOpensAnExhibitor() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://companies?title=Aussteller");

    // by name, with an index by initial
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG", "Delta Fahrzeugbau", "Epsilon Verlag",
        "Gamma Service KG"), Lists.titles(activity));
    // Sorted by name, the sections are the initials of the titles: A, B, D, E, G.
    assertEquals(List.of("A", "B", "D", "E", "G"), sections(activity));

    // the sort item cycles hall, country, name
    sortBy(activity, "Sort by hall");
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG", "Epsilon Verlag", "Gamma Service KG",
        "Delta Fahrzeugbau"), Lists.titles(activity));
    // By hall, the five rows fall into only two sections.
    assertEquals(List.of("A", "B"), sections(activity));
    sortBy(activity, "Sort by country");
    // Country headers are the shortened forms "Deu" and "Öst".
    assertEquals(List.of("Deu", "Öst"), sections(activity));
    assertEquals("Epsilon Verlag", Lists.titles(activity).get(4));
    sortBy(activity, "Sort by name");
    assertEquals("Alpha Maschinenbau GmbH", Lists.titles(activity).get(0));

    // the alpha filter keeps the names with a word starting with the text
    EditText filter = Lists.screen(activity).getView().findViewById(R.id.fragment_entity_list_text_filter);
    // "werk" matches the start of a word later in one name, regardless of case.
    filter.setText("werk");
    AppHarness.idle();
    assertEquals(List.of("Beta Werkzeuge AG"), Lists.titles(activity));
    filter.setText("x");
    AppHarness.idle();
    assertEquals(List.of(), Lists.titles(activity));
    // With no match, the list is empty and the No results text is shown.
    assertTrue(AppHarness.visibleTexts(activity).contains("No results"));
    filter.setText("");
    AppHarness.idle();
    // Clearing the text brings back all five rows.
    assertEquals(5, Lists.titles(activity).size());

    // a row opens the exhibitor
    Lists.tap(activity, "Beta Werkzeuge AG");
    // The message is the list of visible texts, so a failure shows what was on screen.
    assertTrue(AppHarness.visibleTexts(activity).toString(),
        AppHarness.visibleTexts(activity).contains("Beta Werkzeuge AG"));
  }

  @Test
  public void theFilterBarOfALongListFiltersByZipCode() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // made-up exhibitors in Bremen: ten in all
    for (int i = 1; i <= 5; i++) {
      // The rows get postcodes 28191 to 28195 and an upper-case S_ORDER.
      Database.getInstance().execute("INSERT INTO FIRMEN (ID, NAME, PLZ, STADT, S_ORDER) VALUES (?, ?, ?, ?, ?)",
          new String[] {"B" + i, "Bremer Handel " + i, "2819" + i, "Bremen", "BREMER HANDEL " + i});
    }
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://companies?title=Aussteller");

    // the bar opens the filter: zip code and city
    View bar = Lists.screen(activity).getView().findViewById(R.id.fragment_entity_list_filter_preview);
    // The bar has to be visible before it can be clicked to open the filter dialog.
    assertEquals(View.VISIBLE, bar.getVisibility());
    bar.performClick();
    AppHarness.idle();
    Dialog filter = ShadowDialog.getLatestDialog();
    ((EditText) filter.findViewById(R.id.list_item_filter_text_input_field)).setText("28");
    filter.findViewById(R.id.dialog_theme_filter_button_ok).performClick();
    AppHarness.idle();
    assertEquals(List.of("Bremer Handel 1", "Bremer Handel 2", "Bremer Handel 3", "Bremer Handel 4",
        "Bremer Handel 5"), Lists.titles(activity));
    assertTrue(AppHarness.visibleTexts(activity).containsAll(List.of("Filter: 28", "×")));
  }

  @Test
  public void aRowOfTheDestinationListBecomesTheRouteDestination() {
    // With selectDestination=true, a row tap sets the route destination and opens the map instead
    // of the details.
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?selectDestination=true&title=Ziel");
    Lists.tap(activity, "Beta Werkzeuge AG");
    assertTrue(AppHarness.visibleFragments(activity).stream().anyMatch(f -> f instanceof MapFragment));
    assertEquals("Beta Werkzeuge AG", MapManager.getInstance().getDestination().getTitle());
    assertEquals("1", MapManager.getInstance().getDestination().getStation().getId());
  }

  @Test
  public void theLinkedExhibitorsOfAMainExhibitor() {
    // the link of a main exhibitor's page to its co-exhibitors (ShareClickListener)
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1&mainId=F1&title=Alpha");
    assertEquals(List.of("Gamma Service KG"), Lists.titles(activity));
    Lists.tap(activity, "Gamma Service KG");
    assertTrue(AppHarness.visibleFragments(activity).stream().anyMatch(f -> f instanceof ExhibitorDetailsFragment));
    assertTrue(AppHarness.visibleTexts(activity).contains("Gamma Service KG"));
  }

  private static List<String> sections(EgcfFragmentActivity activity) {
    List<String> result = new ArrayList<>();
    // getSections returns plain objects, and their toString is the header text.
    for (Object s : ((SectionedAdapter) Lists.view(activity).getAdapter()).getSections()) {
      result.add(s.toString());
    }
    return result;
  }

  /** Taps the sort item of the toolbar, which is titled with the order it switches to. */
  static void sortBy(EgcfFragmentActivity activity, String title) {
    Toolbar toolbar = activity.findViewById(R.id.left_toolbar);
    MenuItem item = toolbar.getMenu().findItem(R.id.fragment_entity_list_sort_menu);
    assertTrue(item.isVisible());
    assertEquals(title, item.getTitle().toString());
    // Performs the item's action as a tap would, then idles so the reloaded list is read.
    toolbar.getMenu().performIdentifierAction(R.id.fragment_entity_list_sort_menu, 0);
    AppHarness.idle();
  }

  @Test
  public void aReusedRowDoesNotKeepTheCrossReferenceLine() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // a cross reference to Alpha (FLAGS 2|4), first by name, and enough exhibitors to scroll
    Database.getInstance().execute("INSERT INTO FIRMEN (ID, NAME, LINKED_ID, PARENT_ID, S_ORDER, FLAGS) VALUES (?, ?, ?, ?, ?, ?)",
        new String[] {"X1", "Aachener Werkstatt", "F1", "F1", "AACHENER WERKSTATT", "6"});
    // Thirty rows, Z10 to Z39, make the list long enough to scroll.
    for (int i = 10; i < 40; i++) {
      Database.getInstance().execute("INSERT INTO FIRMEN (ID, NAME, S_ORDER) VALUES (?, ?, ?)",
          new String[] {"Z" + i, "Zett Firma " + i, "ZETT FIRMA " + i});
    }
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://companies?title=Aussteller");
    // The cross-reference row shows a "See" line naming the linked exhibitor.
    assertTrue(AppHarness.visibleTexts(activity).contains("See Alpha Maschinenbau GmbH"));
    // down and back to the middle: the views of the first rows are reused for other exhibitors
    ListView list = Lists.view(activity);
    list.setSelection(list.getCount() - 1);
    AppHarness.idle();
    // Each setSelection is followed by idle, so the rows are laid out before their texts are read.
    list.setSelection(10);
    AppHarness.idle();
    // Around row 10 there are only plain exhibitors, so any "See" text there would have been
    // carried over by a reused row view.
    assertFalse(AppHarness.visibleTexts(activity).toString(),
        AppHarness.visibleTexts(activity).stream().anyMatch(t -> t.startsWith("See ")));
  }
}
