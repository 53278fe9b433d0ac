/*
 * Checks the main profile steps through the matchmaking form: registering, editing with a photo,
 * deleting, resending the confirmation mail and refusing invalid input. Each test follows the
 * page's links, fills the HandshakeFragment form through the Mm helpers and then compares the
 * server's user, its mails and the start page's state or scripts. The state numbers used are 0
 * with no profile, 1 after registering and 2 once the address is confirmed.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;
import de.teldatix.android.eyeguidecf.matchmaking.ProfileEditFragment;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Mm {

  @Test
  public void registerWithTheForm() {
    click("eyeguidecf://matchmaking/edit");
    assertTrue(shown() instanceof ProfileEditFragment);
    form().organization.setText("Analytical Engines Ltd");
    form().jobTitle.setText("Programmer");
    form().phone.setText("+44 20 1234");
    form().website.setText("https://engines.example");
    form().headline.setText("Looking for machines");
    // The address is given with spaces around it; the server stores it trimmed.
    fillAndSave("Ada", "Lovelace", " ada@example.org ");

    // The dialog's texts are the assertion's message, so a failure shows what the dialog said
    // instead.
    assertTrue(dialog(), dialog().contains(activity.getString(R.string.mm_email_confirmation)));
    MatchmakingService.User me = mm.users().get(0);
    assertEquals("Analytical Engines Ltd|Programmer|+44 20 1234|https://engines.example|Looking for machines|ada@example.org",
        String.join("|", me.get("organization"), me.get("position"), me.get("tel"), me.get("web"), me.get("headline"),
            me.get("email")));
    // Registering sends exactly one confirmation mail.
    assertEquals(1, mm.mails().size());
    // The app stores the user the server created, with the same id.
    assertEquals(me.id, MatchmakingApi.loadUser(activity).getId());
  }

  @Test
  public void editTheProfileWithAPhoto() throws Exception {
    MatchmakingService.User me = activeUser();
    click("eyeguidecf://matchmaking/edit");
    // The form opens filled with the stored profile.
    assertEquals("Lovelace", form().lastName.getText().toString());
    form().headline.setText("Poetical science");

    // the photo comes from the system's picker, which the test plays
    activity.findViewById(R.id.profile_picture).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    File image = new File(activity.getCacheDir(), "me.png");
    // A 300 by 200 PNG written to the cache serves as the picked photo, handed back as a file URI.
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    activity.findViewById(R.id.qr_code_save).performClick();
    AppHarness.idle();

    assertEquals("Poetical science", me.get("headline"));
    assertTrue(photo(me.id) > 0);
    // The photo is loaded on Glide's own threads, so the test waits until the start page is back.
    await(() -> shown() instanceof MatchmakingFragment);
    AppHarness.finishPage(activity);
    assertTrue(scripts().contains("javascript:setMMGreeting('Ada Lovelace', 'Poetical science')"));
    // The page shows the photo as an inline base64 JPEG data URL.
    assertTrue(scripts().stream().anyMatch(s -> s.startsWith("javascript:setMMProfileImage('data:image/jpeg;base64,/9j/")));
  }

  @Test
  public void deleteTheProfile() {
    activeUser();
    click("eyeguidecf://matchmaking/edit");
    activity.findViewById(R.id.delete_user).performClick();
    assertTrue(dialog().contains(activity.getString(R.string.delete_matchmaking_profile_message)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);

    // The server no longer holds any user.
    assertTrue(mm.users().isEmpty());
    assertTrue(dialog().contains(activity.getString(R.string.profil_delete_succesful)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    AppHarness.finishPage(activity);
    assertTrue(shown() instanceof MatchmakingFragment);
    // State 0: the start page is back to having no profile.
    assertEquals(0, state());
  }

  @Test
  public void resendTheConfirmationMail() {
    register("Ada", "Lovelace", "ada@example.org");
    click("eyeguidecf://matchmaking/resend");
    assertEquals(2, mm.mails().size());
    // Resending repeats the same mail, and the profile stays unconfirmed in state 1.
    assertEquals(mm.mails().get(0), mm.mails().get(1));
    assertEquals(1, state());
  }

  @Test
  public void aMissingNameOrAnInvalidAddressIsRefusedWithItsDialog() {
    click("eyeguidecf://matchmaking/edit");
    fillAndSave("Ada", "", "ada@example.org");
    assertTrue(dialog().contains(activity.getString(R.string.mm_name_invalid)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // After the dialog, the field at fault gets the focus.
    assertTrue(form().lastName.hasFocus());

    fillAndSave("Ada", "Lovelace", "ada.example.org");
    assertTrue(dialog().contains(activity.getString(R.string.mm_email_invalid)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertTrue(form().email.hasFocus());
    // Neither invalid form reached the server.
    assertTrue(mm.users().isEmpty());
  }
}
