/*
 * Checks the rules around saving and keeping the matchmaking profile: a changed address asks to be
 * confirmed again, a save that cannot reach the server is reported, the stored profile outlives an
 * app restart, and deleting a profile that another device also uses only unbinds this device. Each
 * test starts from the active user of Mm.activeUser and uses the profile form shown by the edit
 * link.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest extends Mm {

  @Test
  public void aChangedAddressIsConfirmedAgainAndAFailedSaveIsTold() {
    activeUser();
    click("eyeguidecf://matchmaking/edit");
    form().email.setText("ada@engines.example");
    // Back with changes asks whether to save them
    AppHarness.back(activity);
    assertTrue(dialog().contains(activity.getString(R.string.mm_save_changes)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // The new address has to be confirmed again, and the server mails that address; each mail
    // entry begins with its recipient and a space.
    assertTrue(dialog().contains(activity.getString(R.string.mm_email_reconfirmation)));
    assertTrue(mm.mails().get(mm.mails().size() - 1).startsWith("ada@engines.example "));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertTrue(shown() instanceof MatchmakingFragment);

    click("eyeguidecf://matchmaking/edit");
    form().headline.setText("Poetical science");
    // With the server stopped, the save fails and a network-error dialog is shown, and the app
    // goes back to the matchmaking start page.
    server.stop();
    activity.findViewById(R.id.qr_code_save).performClick();
    AppHarness.idle();
    assertTrue(dialog().contains(activity.getString(R.string.mm_network_error_occurred)));
    assertTrue(shown() instanceof MatchmakingFragment);
  }

  @Test
  public void theProfileOutlivesARestartOfTheApp() throws Exception {
    MatchmakingService.User me = activeUser();
    click("eyeguidecf://matchmaking/edit");
    form().headline.setText("Poetical science");
    activity.findViewById(R.id.qr_code_save).performClick();
    AppHarness.idle();

    AppHarness.close();
    // openApp clears the static user, criteria and push state, so the user found now can only come
    // from what the app stored.
    openApp();
    assertEquals(me.id, MatchmakingApi.loadUser(activity).getId());
    // active at once, from what the app stored
    assertEquals(List.of("javascript:setMMState(2)", "javascript:setMMGreeting('Ada Lovelace', 'Poetical science')"),
        scripts().subList(0, 2));
  }

  @Test
  public void aProfileUsedOnOtherDevicesStaysThere() throws Exception {
    // The user already exists at the server for the same address, bound to a device called
    // "elsewhere".
    MatchmakingService.User elsewhere = mm.addUser("ada@example.org", "Ada", "Lovelace", "{}");
    // the form logs this device in to the user of that address
    MatchmakingService.User me = activeUser();
    assertEquals(elsewhere.id, me.id);

    click("eyeguidecf://matchmaking/edit");
    activity.findViewById(R.id.delete_user).performClick();
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // The dialog says one other device still uses the profile, and only this device is removed
    // from it: the user and the other device remain.
    assertTrue(dialog().contains(activity.getResources().getQuantityString(R.plurals.profile_bound_devices, 1, 1)));
    assertEquals(List.of("elsewhere"), List.copyOf(me.devices()));
  }
}
