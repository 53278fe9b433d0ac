/*
 * Robolectric tests of the matchmaking search, covering the rows that each filter in the drawer
 * leaves and what happens when the server no longer knows the device. Each test starts from
 * activeUser(), and its id is passed to the server calls. Rows are read with rows() after each
 * click or tap.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends Mm {

  @Test
  public void theConditionsOfTheFilterDrawerReachTheSearch() throws Exception {
    MatchmakingService.User me = activeUser();
    // the user's own criteria: a visitor
    click("eyeguidecf://matchmaking/filter?id=MM.roles");
    check("Fachbesucher");
    ok();
    mm.addUser("bob@example.org", "Bob", "Baker", "{\"MM.roles\":[\"MM.visitor\"]}");
    MatchmakingService.User carla = mm.addUser("carla@example.org", "Carla", "Cruz", "{\"MM.roles\":[\"MM.exhibitor\"]}");
    mm.addUser("dan@example.org", "Dan", "Dorn", "{}");
    // Contacts are made in both directions with the exhibitor. The expected rows then put that
    // user under Networkers. The visitor, who shares the user's role, goes under Recommendations,
    // and the user without roles ends the list.
    mm.contact(me.id, carla.id, "Hello");
    mm.contact(carla.id, me.id, "Hello");
    click("eyeguidecf://matchmaking/list");
    assertEquals(List.of("Recommendations", "Bob Baker", "Networkers", "Carla Cruz", "Dan Dorn"), rows());

    View drawer = activity.findViewById(R.id.mm_filter);
    // Each filter is tapped on and then tapped off again before the next one, so each assertion
    // sees one filter alone.
    tap(drawer, R.string.mm_filter_confirmed_only);
    assertEquals(List.of("Networkers", "Carla Cruz"), rows());
    tap(drawer, R.string.mm_filter_confirmed_only);
    // relevant: the attendees that meet the user's own criteria
    tap(drawer, R.string.mm_filter_relevant_only);
    assertEquals(List.of("Recommendations", "Bob Baker"), rows());
    tap(drawer, R.string.mm_filter_relevant_only);
    // none of them has a photo
    tap(drawer, R.string.mm_filter_with_photo);
    // When no rows are left, the empty-result text must be visible in their place.
    assertEquals(List.of(), rows());
    assertTrue(AppHarness.visibleTexts(activity).contains(activity.getString(R.string.no_matches_found)));
  }

  @Test
  public void aLostConfirmationIsToldAndTheStartPageAsksForIt() throws Exception {
    MatchmakingService.User me = activeUser();
    // the server forgets this device (its profile was deleted there)
    new URL("http://localhost:8787/matchmaking/user/delete?me=" + me.id + "&device=0123456789abcdef").openStream().close();
    click("eyeguidecf://matchmaking/list");
    // The lost confirmation is reported as a toast, and the stored user no longer has a match
    // request.
    assertEquals(activity.getString(R.string.mm_confirmation_lost), ShadowToast.getTextOfLatestToast());
    assertFalse(MatchmakingApi.loadUser(activity).isMatchRequested);

    AppHarness.back(activity);
    AppHarness.finishPage(activity);
    // After going back and finishing the page load, the start page is at state 1, no longer 2, as
    // it is after a confirmation in StartPageTest.
    assertEquals(1, state());
  }

  /**
   * Finds the drawer entry whose text is the label's string, clicks it and calls AppHarness.idle,
   * so the next rows() comes after the tap was handled.
   */
  void tap(View drawer, int label) {
    find(drawer, activity.getString(label)).performClick();
    AppHarness.idle();
  }
}
