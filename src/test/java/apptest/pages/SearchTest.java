/*
 * Checks the app-wide search screen. The text field offers words from the word list while the user
 * types, refuses a search shorter than three non-blank characters with a toast hint, and a search
 * opens a result screen with one pager tab per kind of hit, or an empty text when nothing is
 * found. The tests reach the field either from the catalog home page through Ui.fromHome or by
 * opening the search link directly. After each text change and search key the looper is idled, so
 * that suggestions, toasts and fragment changes are in place before anything is checked.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.search2.EntitySearchFragment;
import de.teldatix.android.eyeguidecf.search2.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app-wide search from the catalog home page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  @Test
  public void suggestionsThenResultsInOneTabPerKind() {
    EgcfFragmentActivity activity = Ui.fromHome("eyeguidecf://dbsearch?title=Suche");
    assertTrue(Ui.shown(activity) instanceof SearchResultsFragment);
    EditText field = activity.findViewById(R.id.fragment_entity_list_text_filter);

    // fewer than three characters: the hint, no search
    field.setText("We");
    AppHarness.idle();
    // Sending IME_ACTION_SEARCH to the field stands for the keyboard's search key.
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHarness.idle();
    // The hint is compared with the text of the latest toast that Robolectric recorded.
    assertEquals(activity.getString(R.string.search_min_chars_hint), ShadowToast.getTextOfLatestToast());
    // The too-short search leaves the results screen in place.
    assertTrue(Ui.shown(activity) instanceof SearchResultsFragment);

    // the words of the word list that start with the text; a tap searches it
    field.setText("Wer");
    AppHarness.idle();
    // Ui.list picks the first shown list that has an adapter inside the shown fragment, here the
    // suggestion list.
    ListView suggestions = Ui.list(activity);
    assertEquals(List.of("Werkzeug"), Ui.rows(suggestions));
    Ui.tap(suggestions, "Werkzeug");
    assertTrue(Ui.shown(activity) instanceof EntitySearchFragment);
    ViewPager pager = activity.findViewById(R.id.fragment_entity_search_pager);
    List<String> tabs = new ArrayList<>();
    // The tab titles come from the pager adapter's page titles, one per kind of hit.
    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
      tabs.add(pager.getAdapter().getPageTitle(i).toString());
    }
    assertEquals(List.of("Companies", "Talks", "Themes"), tabs);

    // a hit opens its page
    ListView companies = Ui.list(Ui.shown(activity).getView());
    Ui.tap(companies, "Beta Werkzeuge AG");
    assertTrue(Ui.shown(activity) instanceof ExhibitorDetailsFragment);
  }

  @Test
  public void noSuggestionOrHitShowsTheEmptyText() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://dbsearch?title=Suche");
    EditText field = activity.findViewById(R.id.fragment_entity_list_text_filter);
    field.setText("Qu");
    AppHarness.idle();
    // With two letters no suggestion list is built at all, so the list has no adapter rather than
    // an empty one.
    assertEquals(null, ((ListView) activity.findViewById(R.id.fragment_entity_list_listview)).getAdapter());

    // blanks do not count towards the three characters
    field.setText(" Qu ");
    // The text is four characters long but only two once its blanks are trimmed, so the search is
    // refused.
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHarness.idle();
    assertEquals(activity.getString(R.string.search_min_chars_hint), ShadowToast.getTextOfLatestToast());

    field.setText("Quark");
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHarness.idle();
    assertTrue(Ui.shown(activity) instanceof EntitySearchFragment);
    // With no hit the empty text is shown and the pager is hidden.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_entity_search_empty).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.fragment_entity_search_pager).getVisibility());
  }
}
