/*
 * Robolectric tests that run the exhibitor and talk queries directly, with no screen. Each query
 * is an ItemFactory whose loadItems(ContentKind.LIST) result the titles helper reduces to titles,
 * compared in order. The filter helper builds a Choice from one FilterTerm on FIRMEN and an
 * optional theme group, then takes the factory it makes for Firm. DateLoader wraps another loader,
 * keeps one day's talks and passes the shown day to a callback, which collects it in header.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmQuery;
import de.teldatix.android.eyeguidecf.core.data.model.firm.LinkedExhibitorQuery;
import de.teldatix.android.eyeguidecf.core.data.model.talk.DateLoader;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The query families of the exhibitor and talk lists, on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class DataQueriesTest {

  @Test
  public void exhibitorListsWithTheirFilters() {
    // The app is started first so the queries have content to read.
    AppHarness.start(null);
    // all, in their sort order; those at stands, in halls, with a name, under a theme
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG", "Delta Fahrzeugbau", "Epsilon Verlag",
        "Gamma Service KG"), titles(new EntityFetcher()));
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Gamma Service KG"),
        titles(new EntityFetcher(null, new String[] {"S1"}, null)));
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Delta Fahrzeugbau"),
        titles(new EntityFetcher(null, null, new String[] {"B"})));
    // Lower-case "werk" finds "Werkzeuge", so the name match ignores case and may begin inside the
    // title.
    assertEquals(List.of("Beta Werkzeuge AG"), titles(new EntityFetcher("werk", null, null)));
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Beta Werkzeuge AG", "Delta Fahrzeugbau", "Gamma Service KG"),
        titles(new FirmQuery("T1")));

    // the user's filter: postcode from its start, city anywhere, and a theme
    assertEquals(List.of("Alpha Maschinenbau GmbH"), titles(filter("PLZ", "80", FilterTerm.TermMode.PRAFIX, null)));
    assertEquals(List.of(), titles(filter("PLZ", "0331", FilterTerm.TermMode.PRAFIX, null)));
    // INNER matches anywhere, here "sburg" inside the city.
    assertEquals(List.of("Beta Werkzeuge AG"), titles(filter("STADT", "sburg", FilterTerm.TermMode.INNER, null)));
    // An empty INNER term excludes nothing, so only the theme group narrows the list.
    assertEquals(List.of("Beta Werkzeuge AG", "Delta Fahrzeugbau"),
        titles(filter("STADT", "", FilterTerm.TermMode.INNER, List.of("T3", "T4"))));

    // the co-exhibitors of a main exhibitor, without itself (by number or by id)
    assertEquals(List.of("Gamma Service KG"), titles(new LinkedExhibitorQuery("1001", "F1")));
    assertEquals(List.of("Gamma Service KG"), titles(new LinkedExhibitorQuery("F1", "F1")));
  }

  @Test
  public void talksOfADay() throws Exception {
    AppHarness.start(null);
    // Locale.ROOT keeps parsing independent of the device locale.
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    List<Date> header = new ArrayList<>();
    // by time; at stands; under themes
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1", "Werkzeuge im Test", "Elektromobilität",
        "Nutzfahrzeuge der Zukunft"), titles(new ItemLoader()));
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1", "Elektromobilität"),
        titles(new ItemLoader(new String[] {"S5"}, null)));
    // Stands and themes combine: of the S5 talks, only one is under T8.
    assertEquals(List.of("Elektromobilität"), titles(new ItemLoader(new String[] {"S5"}, new String[] {"T8"})));

    // one day of them, and the day shown
    assertEquals(List.of("Elektromobilität", "Nutzfahrzeuge der Zukunft"),
        titles(new DateLoader(day.parse("2030-05-14"), new ItemLoader(), header::add)));
    assertEquals(day.parse("2030-05-14"), header.get(0));
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1"),
        titles(new DateLoader(day.parse("2030-05-13"), new ItemLoader(new String[] {"S5"}, new String[] {"T7", "T8"}),
            header::add)));
    // With a null day, DateLoader picks one itself, here 2030-05-13, whose three talks come back.
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1", "Werkzeuge im Test"),
        titles(new DateLoader(null, new ItemLoader(), header::add)));
    // Formatting and reparsing drops the time of day before comparing.
    assertEquals(day.parse("2030-05-13"), day.parse(day.format(header.get(2))));
  }

  private static ItemFactory filter(String column, String value, FilterTerm.TermMode mode, List<String> themes) {
    Choice choice = new Choice();
    choice.addTerm(R.string.plz_text, new FilterTerm("FIRMEN", column, value, mode));
    if (themes != null) {
      choice.addGroup("Themen", themes, "T1");
    }
    return choice.getFactory(Firm.class);
  }

  private static List<String> titles(ItemFactory source) {
    List<String> result = new ArrayList<>();
    for (Item item : source.loadItems(ContentKind.LIST)) {
      result.add(item.getTitle());
    }
    return result;
  }
}
