/*
 * Robolectric tests that each catalog list opened from the home page shows its rows in the
 * expected order and that a tapped row opens the right details screen. The four-argument open
 * helper takes the path from link to list to tapped row and returns the shown fragment. id() reads
 * the id query parameter from that fragment's uri argument, and each test compares it with the
 * expected entity id.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.EntityListFragment;
import de.teldatix.android.eyeguidecf.detail.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.JobDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.PressInfoFragment;
import de.teldatix.android.eyeguidecf.detail.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The lists of the catalog home page, each from its link to the details of a row. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

  /**
   * Opens the list from the home page, checks its rows and the text shown in the row to tap, taps
   * it and returns the screen.
   */
  private static BaseFragment2 open(String link, List<String> rows, String tap, String shown) {
    EgcfFragmentActivity activity = Ui.fromHome(link);
    assertTrue(Ui.shown(activity) instanceof EntityListFragment);
    ListView list = Ui.list(activity);
    assertEquals(rows, Ui.rows(list));
    // The assertion message is the screen's text, so a failure shows what was visible instead.
    assertTrue(AppHarness.screenText(activity), AppHarness.visibleTexts(activity).contains(shown));
    Ui.tap(list, tap);
    return (BaseFragment2) Ui.shown(activity);
  }

  private static BaseFragment2 open(String link, List<String> rows, String tap) {
    // Uses the tapped row's text as the text that must be visible too.
    return open(link, rows, tap, tap);
  }

  private static String id(BaseFragment2 f) {
    // A details fragment keeps its app URI in the uri argument, and the id parameter there names
    // the opened entity.
    return android.net.Uri.parse(f.getArguments().getString("uri")).getQueryParameter("id");
  }

  @Test
  public void persons() {
    BaseFragment2 f = open("eyeguidecf://person?title=Personen",
        List.of("Bernd Maier", "Dr. Anna Huber", "Prof. Clara Schmidt"), "Bernd Maier");
    assertTrue(f instanceof PersonDetailsFragment);
    // The first row in the list carries id P2.
    assertEquals("P2", id(f));
  }

  @Test
  public void productsAndInnovations() {
    BaseFragment2 f = open("eyeguidecf://products?title=Produkte",
        List.of("Fräse X200", "Hammer Pro", "Roboterarm R5"), "Hammer Pro");
    assertTrue(f instanceof ProductDetailsFragment);
    assertEquals("PR2", id(f));

    // then the innovations of all halls; the one still locked asks to be unlocked first
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://products?innovationHall=*");
    ListView list = Ui.list(activity);
    assertEquals(List.of("Fräse X200", "Roboterarm R5"), Ui.rows(list));
    Ui.tap(list, "Roboterarm R5");
    // Tapping the locked innovation shows the not-unlocked message in a question, and the list
    // stays shown behind it.
    assertEquals(activity.getString(R.string.ig_not_unlocked),
        ((TextView) AppHarness.question().findViewById(android.R.id.message)).getText().toString());
    assertTrue(Ui.shown(activity) instanceof EntityListFragment);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
  }

  @Test
  public void vehicles() {
    BaseFragment2 f = open("eyeguidecf://vehicles?title=Fahrzeuge", List.of("Kipper K7", "Transporter T1"),
        "Kipper K7");
    // Vehicles open the same details screen as products.
    assertTrue(f instanceof ProductDetailsFragment);
    assertEquals("FZ2", id(f));
  }

  @Test
  public void jobs() {
    BaseFragment2 f = open("eyeguidecf://jobs?title=Jobs",
        List.of("Fahrzeugtechniker/in", "Ingenieur/in Automatisierung", "Mechatroniker/in"),
        "Mechatroniker/in");
    assertTrue(f instanceof JobDetailsFragment);
    assertEquals("J2", id(f));
  }

  @Test
  public void licencesAndTheirExhibitors() {
    // The row label is tapped, while the screen is checked for the licence's longer text.
    BaseFragment2 f = open("eyeguidecf://licenses?title=Lizenzen", List.of("CE", "ISO 9001"), "ISO 9001",
        "ISO 9001 Qualitätsmanagement");
    // A licence opens a second list of exhibitors, and a row there opens the exhibitor's details
    // with id F1.
    assertTrue(f instanceof EntityListFragment);
    EgcfFragmentActivity activity = (EgcfFragmentActivity) f.getActivity();
    ListView list = Ui.list(activity);
    assertEquals(List.of("Alpha Maschinenbau GmbH"), Ui.rows(list));
    Ui.tap(list, "Alpha Maschinenbau GmbH");
    assertTrue(Ui.shown(activity) instanceof ExhibitorDetailsFragment);
    assertEquals("F1", id((BaseFragment2) Ui.shown(activity)));
  }

  @Test
  public void pressInfos() {
    BaseFragment2 f = open("eyeguidecf://info?title=Presse", List.of("Alpha stellt X200 vor", "Beta wächst"),
        "Beta wächst");
    assertTrue(f instanceof PressInfoFragment);
    assertEquals("PI2", id(f));
  }

  @Test
  public void brands() {
    BaseFragment2 f = open("eyeguidecf://brand?title=Marken", List.of("AlphaLine", "BetaTools"), "BetaTools");
    assertTrue(f instanceof BrandDetailsFragment);
    assertEquals("M2", id(f));
  }
}
