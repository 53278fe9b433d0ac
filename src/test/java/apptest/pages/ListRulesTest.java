/*
 * Robolectric tests of list pages whose query parameters narrow them, and of the text filter of
 * the products list. The rows helper opens an app URI in one started activity and reads its list,
 * treating a list without an adapter as empty. The tests compare those rows for companies,
 * innovation flags, person types and roles, then type into the filter field.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The narrower lists that the lists of persons, products, vehicles and press infos take. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

  /** The rows of the list opened with the app URI; none when it shows its empty text. */
  private static List<String> rows(EgcfFragmentActivity activity, String uri) {
    AppHarness.open(activity, uri);
    ListView list = activity.findViewById(R.id.fragment_entity_list_listview);
    // A list with nothing to show has no adapter, so this returns no rows rather than reading from
    // a null adapter.
    if (list.getAdapter() == null) {
      return List.of();
    }
    return Ui.rows(list);
  }

  @Test
  public void anExhibitorsProductsInnovationsVehiclesAndPressInfos() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    assertEquals(List.of("Fräse X200", "Roboterarm R5"), rows(activity, "eyeguidecf://products?companyId=F1"));
    // For company F1, innovation=true keeps both of its products and innovation=false leaves none,
    // while F2's product appears only with innovation=false.
    assertEquals(List.of("Fräse X200", "Roboterarm R5"),
        rows(activity, "eyeguidecf://products?companyId=F1&innovation=true"));
    assertEquals(List.of(), rows(activity, "eyeguidecf://products?companyId=F1&innovation=false"));
    assertEquals(List.of("Hammer Pro"), rows(activity, "eyeguidecf://products?companyId=F2&innovation=false"));
    // Vehicle rows come with bracketed headers, here [K] before the vehicle starting with K and
    // [T] before the one starting with T.
    assertEquals(List.of("[K]", "Kipper K7", "[T]", "Transporter T1"),
        rows(activity, "eyeguidecf://vehicles?companyId=F4"));
    assertEquals(List.of(), rows(activity, "eyeguidecf://vehicles?companyId=F1"));
    assertEquals(List.of("Beta wächst"), rows(activity, "eyeguidecf://info?companyId=F2"));
  }

  @Test
  public void personsOfOneKindAndRole() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    assertEquals(List.of("Bernd Maier", "Dr. Anna Huber"), rows(activity, "eyeguidecf://person?type=FIRMEN"));
    assertEquals(List.of("Prof. Clara Schmidt"), rows(activity, "eyeguidecf://person?role=Kinder"));
    // The roles parameter takes a comma-separated list, and one person matches it here.
    assertEquals(List.of("Bernd Maier"), rows(activity, "eyeguidecf://person?roles=Presse,sprecher"));
  }

  @Test
  public void theFilterFieldNarrowsAList() {
    EgcfFragmentActivity activity = Ui.fromHome("eyeguidecf://products?title=Produkte");
    EditText filter = activity.findViewById(R.id.fragment_entity_list_text_filter);
    // The filter ignores case: the lowercase ham matches a row that begins with a capital H.
    filter.setText("ham");
    AppHarness.idle();
    ListView list = Ui.list(activity);
    assertEquals(List.of("Hammer Pro"), Ui.rows(list));
    filter.setText("zzz");
    AppHarness.idle();
    // When nothing matches, the adapter is removed and the empty view shows the no-result text.
    assertEquals(null, ((ListView) activity.findViewById(R.id.fragment_entity_list_listview)).getAdapter());
    assertEquals(activity.getString(R.string.search_no_result),
        ((TextView) activity.findViewById(R.id.view_entity_list_empty)).getText().toString());
    filter.setText("");
    AppHarness.idle();
    // Clearing the filter brings back all three products.
    assertEquals(3, Ui.rows(Ui.list(activity)).size());
  }
}
