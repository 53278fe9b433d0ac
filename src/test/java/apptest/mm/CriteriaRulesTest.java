/*
 * Checks the rules of the matchmaking criteria dialog: it opens only for a confirmed address,
 * keeps the answers per theme (and per type, where the theme has types), shows them checked again,
 * and allows a single answer where the theme allows one. choose opens the dialog for a theme,
 * ticks one answer and confirms with OK. Results are read from the user's themes at the server.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class CriteriaRulesTest extends Mm {

  @Test
  public void criteriaNeedAConfirmedAddress() {
    register("Ada", "Lovelace", "ada@example.org");
    click("eyeguidecf://matchmaking/filter?id=MM.roles");
    // Registered but not confirmed: the dialog only tells that the address is not confirmed yet.
    assertTrue(dialog().contains(activity.getString(R.string.mm_email_not_confirmed)));
  }

  @Test
  public void theAnswersOfEachTypeAreKeptAndOfferedAgain() throws Exception {
    MatchmakingService.User me = activeUser();
    choose("MM.interests&type=search", "Software");
    choose("MM.roles", "Presse");
    // A theme with a type nests its answers under the type; a theme without one holds a plain
    // list. Answers are stored by id, not by their shown title.
    assertEquals("{\"MM.interests\":{\"search\":[\"MM.software\"]},\"MM.roles\":[\"MM.press\"]}", me.themes().toString());

    // the dialog opens with the answers chosen; one answer allowed: another one only instead
    click("eyeguidecf://matchmaking/filter?id=MM.roles");
    // Presse is already chosen, so ticking Aussteller is refused; Presse has to be unticked first.
    assertFalse(check("Aussteller").isChecked());
    assertFalse(check("Presse").isChecked());
    assertTrue(check("Aussteller").isChecked());
    ok();
    // Only the roles changed; the interests chosen before are kept.
    assertEquals("{\"MM.interests\":{\"search\":[\"MM.software\"]},\"MM.roles\":[\"MM.exhibitor\"]}", me.themes().toString());
  }

  /** Chooses one answer of the theme (and type) in the criteria dialog. */
  void choose(String theme, String answer) throws Exception {
    click("eyeguidecf://matchmaking/filter?id=" + theme);
    check(answer);
    ok();
  }
}
