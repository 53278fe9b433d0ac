/*
 * Robolectric test of the start page states 0, 1 and 2. register() moves the state from 0 to 1 and
 * adds the greeting script with the full name. The state reaches 2 only after the server confirms
 * the id and the retry link is clicked.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends Mm {

  @Test
  public void theStartPageShowsNoneRegisteredAndActive() {
    assertTrue(shown() instanceof MatchmakingFragment);
    assertEquals(0, state());

    String id = register("Ada", "Lovelace", "ada@example.org").id;
    assertEquals(1, state());
    assertTrue(scripts().contains("javascript:setMMGreeting('Ada Lovelace', \"\")"));

    // the e-mail link confirms the device; the page's refresh link finds it out
    mm.confirm(id);
    click("eyeguidecf://matchmaking/retry");
    assertEquals(2, state());
    AppHarness.finishPage(activity);
    // A further page load keeps the active state.
    assertEquals(2, state());
  }
}
