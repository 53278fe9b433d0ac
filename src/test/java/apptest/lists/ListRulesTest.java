/*
 * Checks how the app's list adapters sort, section and filter items, fed from in-memory item
 * sources or from the app's sample content. Firm and ContentNode items are loaded from one-row
 * MatrixCursors, and an anonymous ItemFactory hands those items to a NumericsSortAdapter or a
 * SectionedSortAdapter. The helpers titles and sections read the resulting adapter back as plain
 * strings for comparison. The hall-order cases and the linked-exhibitor cases call
 * AppHarness.start first, so that the sample database is available.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.MatrixCursor;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.adapter.sort.NumericsSortAdapter;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchFlag;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.childform.SectionCheck;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.LinkedExhibitorQuery;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sort, section and filter rules of the lists, as a list request (SearchFlag) applies them. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

  @Test
  public void sortOrders() {
    // by the sort text (a firm's S_ORDER, else its name): numbers by value, accents by their letter
    ItemFactory firms = source(Firm.class, firm("Zeta", ""), firm("10 Jahre", ""), firm("Ärzte", ""),
        firm("#Hash", ""), firm("2 Räder", ""), firm("Beta", "AAA"));
    // Beta sorts by its sort text "AAA" rather than by its name, so it lands in section A ahead of
    // Ärzte.
    SectionedAdapter first = sorted(firms, SortOrder.S_ORDER_NUMERICS_FIRST);
    assertEquals(List.of("2 Räder", "10 Jahre", "Beta", "Ärzte", "Zeta", "#Hash"), titles(first));
    assertEquals(List.of("0-9", "A", "Z", "#"), sections(first));
    // Section 1, "A", starts at row 2, right after the two numeric rows.
    assertEquals(2, first.getPositionForSection(1));
    // With numerics last, the numbers move behind the letters, while "#Hash" stays at the end.
    assertEquals(List.of("Beta", "Ärzte", "Zeta", "2 Räder", "10 Jahre", "#Hash"),
        titles(sorted(firms, SortOrder.S_ORDER_NUMERICS_LAST)));

    // hall orders: by hall, then by name or by booth (sample content)
    AppHarness.start(null);
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG", "Epsilon Verlag", "Gamma Service KG",
        "Delta Fahrzeugbau"), titles(sorted(new EntityFetcher(), SortOrder.HALL_AND_S_ORDER)));
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Gamma Service KG", "Beta Werkzeuge AG", "Epsilon Verlag",
        "Delta Fahrzeugbau"), titles(sorted(new EntityFetcher(), SortOrder.HALL_AND_BOOTH)));

    // by name an exhibitor list takes in the exhibitors its rows link to, once; by hall it does not
    LinkedExhibitorQuery linkedToBeta = new LinkedExhibitorQuery(null, "F2");
    assertEquals(List.of("Beta Werkzeuge AG", "Epsilon Verlag"),
        titles(sorted(linkedToBeta, SortOrder.S_ORDER_NUMERICS_FIRST)));
    // Sorted by hall, the list keeps only the row's own exhibitor and leaves out the linked Beta.
    assertEquals(List.of("Epsilon Verlag"), titles(sorted(linkedToBeta, SortOrder.HALL_AND_S_ORDER)));
    assertEquals(5, titles(sorted(new EntityFetcher(), SortOrder.S_ORDER_NUMERICS_FIRST)).size());

    // a hall order needs exhibitors, a custom order its own sections
    ItemFactory themes = source(ContentNode.class, node("Maschinen"));
    // fail throws an AssertionError, which is an Error, so the catch of Exception does not swallow
    // it and an accepted order still fails the test.
    for (SortOrder order : new SortOrder[] {SortOrder.HALL_AND_S_ORDER, SortOrder.CUSTOM}) {
      try {
        new SectionedSortAdapter(false).addSection(themes, order, true);
        fail(order.toString());
      } catch (Exception expected) {
        // refused
      }
    }
  }

  @Test
  public void sectionsAndTheirIndex() throws Exception {
    ItemFactory two = source(Firm.class, firm("Beta", ""), firm("Alpha", ""));
    ItemFactory three = source(Firm.class, firm("Beta", ""), firm("Alpha", ""), firm("Gamma", ""));
    // a group is split into sections from its flag's number of items on, never below 0
    assertNull(request(false, two, 3).getResults(null).getSections());
    assertEquals(List.of("A", "B", "G"), sections(request(false, three, 3).getResults(null)));
    // With NOT_DRAGGABLE as the flag, the same three items get no sections.
    assertNull(request(false, three, SearchFlag.NOT_DRAGGABLE).getResults(null).getSections());

    // with headers each section starts with a header row, which the index points at
    SectionedAdapter headed = request(true, three, SearchFlag.SECTION).getResults(null);
    assertEquals(List.of("A", "Alpha", "B", "Beta", "G", "Gamma"), titles(headed));
    // Row 2 is the header of B, which follows the header A and its row Alpha.
    // getPositionForSection(1) points at that header.
    assertTrue(headed.getItem(2) instanceof Separator);
    assertEquals(2, headed.getPositionForSection(1));

    // the fast-scroll index needs sections and 20 rows
    List<Item> rows = new ArrayList<>();
    for (int i = 0; i < 19; i++) {
      rows.add(firm("Firm " + i, ""));
    }
    // Nineteen rows are one short of the 20 needed. Adding "Firm 19" makes the check pass.
    assertFalse(SectionCheck.hasEnoughSections(sorted(source(Firm.class, rows.toArray(new Item[0])),
        SortOrder.S_ORDER_NUMERICS_FIRST)));
    rows.add(firm("Firm 19", ""));
    assertTrue(SectionCheck.hasEnoughSections(sorted(source(Firm.class, rows.toArray(new Item[0])),
        SortOrder.S_ORDER_NUMERICS_FIRST)));
    // Even with 20 rows, NOT_DRAGGABLE leaves the list without sections, so the check fails.
    assertFalse(SectionCheck.hasEnoughSections(request(false, source(Firm.class, rows.toArray(new Item[0])),
        SearchFlag.NOT_DRAGGABLE).getResults(null)));
  }

  @Test
  public void alphaFilter() throws Exception {
    SectionedSortAdapter request = request(true, source(Firm.class, firm("Zeta", ""), firm("Alte Zeche", ""),
        firm("Beta", ""), firm("Blitz", "")), SearchFlag.SECTION);
    // The results are built once before filtering. The empty filter at the end brings all four
    // rows back, so each filter starts again from the full set.
    request.getResults(null);
    // a word of the name starts with the text, in any case; the sections follow the rows kept
    assertEquals(List.of("A", "Alte Zeche", "Z", "Zeta"), titles(request.filter("ZE")));
    assertEquals(List.of("A", "Z"), sections(request.filter("ze")));
    // "eta" appears inside Beta and Zeta but at the start of no word, so nothing is kept.
    assertEquals(List.of(), titles(request.filter("eta")));
    assertEquals(List.of("A", "Alte Zeche", "B", "Beta", "Blitz", "Z", "Zeta"), titles(request.filter("")));
  }

  private static SectionedSortAdapter request(boolean headers, ItemFactory source, int flag) throws Exception {
    // The sort order is fixed to numerics first, and the last two arguments are passed as null.
    return new SectionedSortAdapter(headers).addSection(source, SortOrder.S_ORDER_NUMERICS_FIRST, flag, null, null);
  }

  private static SectionedAdapter sorted(ItemFactory source, SortOrder order) {
    try {
      // A checked exception is wrapped in an AssertionError so the helper can sit inside an
      // assertion and the test still fails with the cause attached.
      return new NumericsSortAdapter(false).addSection(source, order, true).getResults(null);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** A source of these items, as a loader hands them over. */
  private static ItemFactory source(Class itemClass, Item... items) {
    return new ItemFactory() {
      @Override
      public ArrayList<Item> loadItems(ContentKind kind) {
        // Each call returns a new list, so an adapter that changes its list cannot alter what a
        // later call on the same source gets. The firms source is sorted twice.
        return new ArrayList<>(Arrays.asList(items));
      }

      @Override
      public Class getItemClass() {
        return itemClass;
      }
    };
  }

  private static Firm firm(String name, String sortText) {
    // ID and NAME both take the name, and S_ORDER carries the sort text, which may be empty.
    MatrixCursor row = new MatrixCursor(new String[] {"ID", "NAME", "S_ORDER"});
    row.addRow(new Object[] {name, name, sortText});
    // A cursor starts before its first row, and load reads the current row, so the move is needed.
    row.moveToFirst();
    return new Firm().load(row);
  }

  private static ContentNode node(String title) {
    // ContentNode reads its title from the TITEL column.
    MatrixCursor row = new MatrixCursor(new String[] {"ID", "TITEL"});
    row.addRow(new Object[] {title, title});
    row.moveToFirst();
    return new ContentNode().load(row);
  }

  private static List<String> titles(SectionedAdapter adapter) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Header rows are items too, so their section letters appear among the titles.
      result.add(((Item) adapter.getItem(i)).getTitle());
    }
    return result;
  }

  private static List<String> sections(SectionedAdapter adapter) {
    List<String> result = new ArrayList<>();
    // getSections() must not be null here. Tests that expect no sections assert null on it
    // directly instead.
    for (Object s : adapter.getSections()) {
      result.add(s.toString());
    }
    return result;
  }
}
