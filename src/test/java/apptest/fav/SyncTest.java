/*
 * Robolectric tests of favourite syncing, run end to end against a local HTTP server that each
 * test starts. Each test seeds accounts and favourites through server.sync and starts the activity
 * with AppHarness. It then drives the dialogs by answering their buttons, and reads the outcome
 * from toasts, the login form and the local favourite store. The server field is shared between
 * each test and the @After hook, so every test assigns it first. The private helpers form one
 * path: sync opens the sync link and sends the form, and inForm or toast read the outcome and turn
 * its text back into a string resource id.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.FavSyncFragment;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

  /**
   * Every test must assign this before anything else, because stop() calls it with no null check.
   */
  private StandInServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void favouritesAreSyncedWithTheEmailAccount() throws Exception {
    server = StandInServer.start();
    // A null second argument makes an e-mail account, while eachAnswerOfTheServerGivesItsMessage
    // passes a password for its password-mode account.
    server.sync.addAccount("anna@example.org", null);
    server.sync.putFavourite("anna@example.org", "COMPANY", "F2", "Beta Werkzeuge AG");
    // Opening company F1 and clicking its title makes F1 a local favourite. With the server's F2,
    // that gives the two entries asserted on both sides after the sync.
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    activity.findViewById(R.id.exhibitor_details_title).performClick();

    // the favourites page's link asks first, then for the e-mail address alone
    Fav.favouritesTab(activity);
    AppHarness.clickLink(activity, "eyeguidecf://favoritessync");
    assertTrue(AppHarness.describe(AppHarness.question()).contains("account at localhost."));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    UserPassInputView form = form();
    // In e-mail mode the form's child at index 2 is hidden, so only the address is filled and the
    // second credential is sent empty.
    assertEquals(View.GONE, form.getChildAt(2).getVisibility());
    form.setCredentials("anna@example.org", "", false);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // An address that is not yet confirmed leaves the form open with the email-sent message
    // instead of syncing.
    assertEquals(activity.getString(R.string.auth_dialog_message_error_email_sent), message(form));

    // the link of the confirmation mail, then the sync
    String link = server.sync.mails().get(0).split(" ")[1];
    // The link must be fetched with a 200 before the form is answered again, because that retry is
    // expected to sync.
    assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
    // The form is still open, so a second positive answer resends the now confirmed address.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
    assertEquals(2, server.sync.favourites("anna@example.org").size());
    assertEquals(2, AppContext.getInstance().getFavouriteEntries(Firm.class).size());

    // the address is remembered, for the sync and for a web page that asks for a login
    AppHarness.open(activity, "eyeguidecf://favoritessync");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // After a successful sync the form comes prefilled with the address, even though remember was
    // passed as false.
    assertEquals("anna@example.org", form().getUser());
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    // The URL carries only "anna" as its user part, yet the login field asserted below holds the
    // full remembered address.
    AppHarness.clickLink(activity, "http://anna@localhost:8787/pages/intern.html");
    // The login view is the first child of the dialog's android.R.id.custom container.
    UserPassInputView login = (UserPassInputView) ((ViewGroup) AppHarness.question().findViewById(android.R.id.custom)).getChildAt(0);
    assertEquals("anna@example.org", login.getUser());
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // Confirming the login starts another activity with the unchanged URL, which is read from the
    // next started intent.
    assertEquals(Uri.parse("http://anna@localhost:8787/pages/intern.html"),
        shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void webLoginSyncsWithTheTokenAccount() throws Exception {
    server = StandInServer.start();
    server.sync.addAccount("anna@example.org", null);
    // The token granted here is the one the redirect below carries, so the sync brings this
    // account's F2.
    server.sync.grantToken("anna@example.org", "t0k3n");
    server.sync.putFavourite("anna@example.org", "COMPANY", "F2", "Beta Werkzeuge AG");
    EgcfFragmentActivity activity = AppHarness.start(null);
    // the sign-in service's page (a plain page of the stand-in server) redirects with the token;
    // a cancelled login brings no token and only goes back
    String login = "eyeguidecf://vmpsyncauth?url=" + Uri.encode("http://localhost:8787/pages/signin.html");
    AppHarness.open(activity, login);
    // The error fragment raises no toast at all, and the null check below depends on that.
    AppHarness.clickLink(activity, "http://localhost:8787/pages/done.html#error=access_denied");
    assertNull(ShadowToast.getTextOfLatestToast());
    AppHarness.open(activity, login);
    // The sync screen has to be shown before the token redirect is followed.
    AppHarness.shown(activity, FavSyncFragment.class);
    AppHarness.clickLink(activity, "http://localhost:8787/pages/done.html#access_token=t0k3n&token_type=bearer");
    assertEquals(activity.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
    // Nothing was favourited on the device, so the first local entry is the server's F2.
    assertEquals("F2", AppContext.getInstance().getFavouriteEntries(Firm.class).get(0)[0]);
  }

  @Test
  public void eachAnswerOfTheServerGivesItsMessage() throws Exception {
    server = StandInServer.start();
    server.sync.addAccount("anna@example.org", null);
    server.sync.addAccount("bernd@example.org", null);
    EgcfFragmentActivity activity = AppHarness.start(null);
    // e-mail mode: a wrong address is refused before asking; the others say what the server said
    assertEquals(R.string.auth_dialog_message_error_email_invalid, toast(sync(activity, "anna", "")));
    assertEquals(R.string.auth_dialog_message_error_unknown, inForm(sync(activity, "carla@example.org", "")));
    // The same address twice: the first request gives email-sent, and the second, with the link
    // unconfirmed, gives the locked message.
    assertEquals(R.string.auth_dialog_message_error_email_sent, inForm(sync(activity, "anna@example.org", "")));
    assertEquals(R.string.auth_dialog_message_error_locked, inForm(sync(activity, "anna@example.org", "")));
    // another device confirmed bernd's address
    Fav.post("email=bernd%40example.org&uid=other");
    server.sync.confirm("bernd@example.org");
    assertEquals(R.string.auth_dialog_message_error_conflict, toast(sync(activity, "bernd@example.org", "")));

    // password mode, set through the config link
    server.sync.addAccount("dora", "geheim");
    // The config link replaces the sync URL with a template holding $(DEVICE_UID) and $(PASSWORD)
    // placeholders, which switches to password mode.
    AppHarness.start("eyeguidecf://config?updateSyncURL=" + Uri.encode(
        "http://localhost:8787/sync/favourites?uid=$(DEVICE_UID)&password=$(PASSWORD)"));
    AppHarness.advance(1000);
    // Drains the activity the config link started, so later reads of the next started activity
    // don't see it.
    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    activity = AppHarness.start(null);
    // In turn: an empty password gives the plain auth message, a wrong one gives incorrect
    // credentials, an unknown user gives not available, and the right pair succeeds.
    assertEquals(R.string.auth_dialog_message, toast(sync(activity, "dora", "")));
    assertEquals(R.string.http_incorrect_credentials, toast(sync(activity, "dora", "falsch")));
    assertEquals(R.string.http_not_available, toast(sync(activity, "emil", "geheim")));
    assertEquals(R.string.fav_sync_ok, toast(sync(activity, "dora", "geheim")));
    // Remember was unchecked in sync(), so no password is stored even after success.
    assertNull(EyeGuideCFApp.getInstance().getStringPref("favsynchpass"));
    server.stop();
    // With the server stopped, the same valid pair ends in the connection exception message.
    assertEquals(R.string.http_connection_exception, toast(sync(activity, "dora", "geheim")));
  }

  @Test
  public void aNewInstallGetsTheAccountsFavouritesAndAsksForTheContentItLacksThenRemovesOnlyItsOwn() throws Exception {
    server = StandInServer.start();
    server.sync.addAccount("anna@example.org", null);
    server.sync.putFavourite("anna@example.org", "COMPANY", "F3", "Gamma Service KG");
    server.sync.putFavourite("anna@example.org", "COMPANY", "F99", "Neu im Katalog");
    Fav.syncedBefore(server, "anna@example.org");
    EgcfFragmentActivity activity = AppHarness.start(null);
    Fav.favouritesTab(activity);
    sync(activity, "anna@example.org", "");
    assertEquals(activity.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
    // F99 has no local content, so after the sync the app asks with the version update text.
    assertTrue(AppHarness.describe(AppHarness.question()).contains(activity.getString(R.string.press_version_update_text)));
    // Locally F3 comes first, while the account still holds both F3 and F99.
    assertEquals("F3", AppContext.getInstance().getFavouriteEntries(Firm.class).get(0)[0]);
    assertEquals(2, server.sync.favourites("anna@example.org").size());

    // back from the question; then F3 is removed and F4 added on this install, F2 by another device:
    // the next sync keeps all but F3
    AppHarness.question().cancel();
    server.sync.putFavourite("anna@example.org", "COMPANY", "F2", "Beta Werkzeuge AG");
    AppHarness.open(activity, "eyeguidecf://companies?id=F3");
    // Clicking the title of a favourite removes it, so F3 goes here, and F4 is added the same way.
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    AppHarness.open(activity, "eyeguidecf://companies?id=F4");
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    sync(activity, "anna@example.org", "");
    assertEquals(activity.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
    Set<String> account = new TreeSet<>();
    for (JSONObject favourite : server.sync.favourites("anna@example.org")) {
      account.add(favourite.getString("id"));
    }
    // The expected set follows from the steps above: F3 was removed here, F4 was added here, F2
    // from elsewhere is kept, and F99 is kept although it is not in the local content.
    assertEquals(new TreeSet<>(Arrays.asList("F2", "F4", "F99")), account);
    Set<String> device = new TreeSet<>();
    for (String[] entry : AppContext.getInstance().getFavouriteEntries(Firm.class)) {
      device.add(entry[0]);
    }
    // Both sides are compared as TreeSets, so order plays no part.
    assertEquals(account, device);
  }

  /** Opens the sync, fills the login form (remember unchecked) and sends it. */
  private static UserPassInputView sync(EgcfFragmentActivity activity, String user, String pass) {
    // Resetting first means toast() sees only a toast raised by this call.
    ShadowToast.reset();
    AppHarness.open(activity, "eyeguidecf://favoritessync");
    // The first positive answer accepts the question before the form, and the second, after
    // filling the form, sends it.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    UserPassInputView form = form();
    form.setCredentials(user, pass, false);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    return form;
  }

  private static UserPassInputView form() {
    Dialog login = AppHarness.question();
    return login.findViewById(R.id.dialog_fav_sync_password_user_input);
  }

  private static String message(UserPassInputView form) {
    TextView message = (TextView) form.getChildAt(0);
    // Returns null when the message is hidden, which id() then rejects as unexpected.
    return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
  }

  /** The message in the form; the dialog is closed after. */
  private static int inForm(UserPassInputView form) {
    String text = message(form);
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    return id(text);
  }

  /** The message of the toast; the dialog is closed after, when it is still open. */
  private static int toast(UserPassInputView form) {
    String text = ShadowToast.getTextOfLatestToast();
    // Some outcomes close the dialog themselves, so the negative answer is given only while one is
    // open.
    if (AppHarness.question() != null) {
      AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    }
    return id(text);
  }

  /**
   * Returns the first listed resource whose text equals the given one. For example, the app's
   * fav_sync_ok text gives R.string.fav_sync_ok, while any other text, or null, throws.
   */
  private static int id(String text) {
    for (int id : new int[] {R.string.auth_dialog_message_error_email_invalid, R.string.auth_dialog_message_error_unknown,
        R.string.auth_dialog_message_error_email_sent, R.string.auth_dialog_message_error_locked,
        R.string.auth_dialog_message_error_conflict, R.string.auth_dialog_message, R.string.http_incorrect_credentials,
        R.string.http_not_available, R.string.fav_sync_ok, R.string.http_connection_exception}) {
      if (RuntimeEnvironment.getApplication().getString(id).equals(text)) {
        return id;
      }
    }
    throw new AssertionError("unexpected message: " + text);
  }
}
