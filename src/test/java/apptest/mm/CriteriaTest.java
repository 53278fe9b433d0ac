/*
 * Checks editing the criteria from the profile page: the dialog caps the answers of a theme at the
 * number the configuration allows, and after OK the server holds the chosen ids and the page gets
 * an HTML list of the chosen titles.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class CriteriaTest extends Mm {

  @Test
  public void editTheCriteriaWithinTheAnswerLimit() throws Exception {
    MatchmakingService.User me = activeUser();
    click("eyeguidecf://webview/matchmaking_edit.html");
    // The edit page has to be loaded, because the selection is written into it by script after OK.
    AppHarness.finishPage(activity);
    click("eyeguidecf://matchmaking/filter?id=MM.interests&type=offer");

    // the dialog lists the answers of the theme; config.plist allows two of them
    check("Robotik");
    check("Automatisierung");
    // With two answers already ticked, the third tap is undone and a toast names the limit of 2.
    assertFalse(check("Software").isChecked());
    assertEquals(activity.getString(R.string.mm_max_answers, 2), ShadowToast.getTextOfLatestToast());
    ok();

    assertEquals("{\"MM.interests\":{\"offer\":[\"MM.automation\",\"MM.robotics\"]}}", me.themes().toString());
    // Each title links back to the same dialog, with the quotes inside the script argument escaped
    // as \'.
    assertTrue(scripts().contains("javascript:setMMFilterSelection('MM.interests', 'offer', '<ul><li><a href=\\'egcf-link://"
        + "matchmaking/filter?id=MM.interests&type=offer\\'>Automatisierung</a></li><li><a href=\\'egcf-link://"
        + "matchmaking/filter?id=MM.interests&type=offer\\'>Robotik</a></li></ul>');"));
  }
}
