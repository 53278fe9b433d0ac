/*
 * Walks a theme tree in the app under Robolectric: it starts the app, clicks the start view,
 * follows a themes link and compares the sub-theme titles in order, then enters two sub-themes and
 * checks their mixed rows. The opens helper taps a row and expects a visible fragment of the given
 * detail class that shows the row's text. It then goes back, so each call starts from the same
 * list.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

  @Test
  public void theThemeTreeListsSubThemesAndTheirMixedContent() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // The click only queues the screen change; the following idle runs it before the link is
    // followed.
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://themes?id=T1&title=Themen");
    assertEquals(List.of("Fahrzeuge", "Karriere", "Maschinen", "Werkzeuge"), Lists.titles(activity));

    // a sub-theme with exhibitors, vehicles, talks and jobs; a row opens its page (a job none)
    Lists.tap(activity, "Fahrzeuge");
    assertEquals(List.of("Delta Fahrzeugbau", "Transporter T1", "Kipper K7", "Nutzfahrzeuge der Zukunft",
        "Fahrzeugtechniker/in"), Lists.titles(activity));
    opens(activity, "Delta Fahrzeugbau", ExhibitorDetailsFragment.class);
    opens(activity, "Transporter T1", ProductDetailsFragment.class);
    opens(activity, "Nutzfahrzeuge der Zukunft", TalkDetailsFragment.class);

    // one with exhibitors and products
    AppHarness.back(activity);
    // One back from the sub-theme list returns to the theme list, where this title is tapped.
    Lists.tap(activity, "Maschinen");
    assertEquals(List.of("Alpha Maschinenbau GmbH", "Gamma Service KG", "Fräse X200"), Lists.titles(activity));
    opens(activity, "Fräse X200", ProductDetailsFragment.class);
  }

  private static void opens(EgcfFragmentActivity activity, String row, Class<? extends Fragment> page) {
    Lists.tap(activity, row);
    // The message lists the visible fragments, so a failure shows what opened instead.
    assertTrue(row + ": " + AppHarness.visibleFragments(activity),
        AppHarness.visibleFragments(activity).stream().anyMatch(page::isInstance));
    assertTrue(AppHarness.visibleTexts(activity).toString(), AppHarness.visibleTexts(activity).contains(row));
    AppHarness.back(activity);
  }
}
