/*
 * Drives the exhibitor detail screen, opened from the list or by app link, and checks what it
 * shows and where its controls lead. It covers related talks, brands, jobs, products and people,
 * and the favourite toggle on the title. It also covers the share text, the mail, phone, fax,
 * contact, maps and website actions, and an appointment page behind a password that the server
 * checks. The remaining cases are the hall map and route, picture notes, and a co-exhibitor whose
 * main exhibitor is absent.
 */
package apptest.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import apptest.AppHarness;
import apptest.Camera;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailsTest extends ServerTest {

  @Test
  public void exhibitorFromTheListShowsWhatItHolds() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?title=Aussteller");
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    AppHarness.shown(activity, ExhibitorDetailsFragment.class);
    List<String> texts = Detail.texts(activity);
    for (String text : new String[] {"Alpha Maschinenbau GmbH", "A A10", "B B2", "Automatisierung heute",
        "Workshop Teil 1", "Maschinen", "AlphaLine", "ISO 9001", "Ingenieur/in Automatisierung", "Innovations",
        "Fräse X200", "Roboterarm R5", "Dr. Anna Huber", "Gamma Service KG", "Press information"}) {
      // Membership is checked, not order, so moving a section keeps this passing, while renaming
      // any label breaks it.
      assertTrue(text + " in " + texts, texts.contains(text));
    }
    assertEquals(View.VISIBLE, activity.findViewById(R.id.details_logo_image).getVisibility());
    WebView info = activity.findViewById(R.id.exhibitor_details_companyinfo);
    // The company info is HTML given to a WebView through loadDataWithBaseURL, so it is found in
    // the last data passed to that call, not among the visible texts.
    assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Maschinen für die Industrie."));

    // co-exhibitor: its main exhibitor; another exhibitor: products, vehicles and resources
    Detail.tap(activity, "Gamma Service KG");
    texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("Joint stand of : Alpha Maschinenbau GmbH"));
    AppHarness.open(activity, "eyeguidecf://companies?id=F2");
    texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("Hammer Pro") && texts.contains("Katalog Beta.pdf (500.00 KBytes)"));
    AppHarness.open(activity, "eyeguidecf://companies?id=F4");
    texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("Transporter T1") && texts.contains("Kipper K7"));
    // segments: only those of the exhibitor's bits (2 of 0b10)
    assertTrue(texts.contains("Handwerk") && !texts.contains("Industrie"));
  }

  @Test
  public void titleTogglesTheFavourite() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    // The first tap sets the firm's stored state to 4 and the second back to 0.
    assertEquals(Integer.valueOf(4), AppContext.getInstance().getState("F1", Firm.class));
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    assertEquals(0, (int) AppContext.getInstance().getState("F1", Firm.class));
  }

  @Test
  public void shareFillsTheTemplate() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    Detail.menu(activity, R.id.default_menu_share);
    Intent send = Detail.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    // The empty last line is the note slot, which is blank because this exhibitor has no saved
    // note; with a note it ends the text, as in DetailRulesTest.
    assertEquals("Alpha Maschinenbau GmbH\nStand A10 A\nhttps://alpha.example\n",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void contactButtonsOpenTheirApps() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    Detail.tap(activity, "info@alpha.example");
    assertEquals(Uri.parse("mailto:info@alpha.example"), Detail.started(activity).getData());
    Detail.tap(activity, "+49 89 1234560");
    // Phone and fax each start an intent whose data is a URI of their own scheme built from the
    // number as shown, spaces included.
    assertEquals(Uri.parse("tel:+49 89 1234560"), Detail.started(activity).getData());
    Detail.tap(activity, "+49 89 1234569");
    assertEquals(Uri.parse("fax:+49 89 1234569"), Detail.started(activity).getData());
    Detail.tap(activity, "Save as contact");
    Intent contact = Detail.started(activity);
    assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
    assertEquals("Alpha Maschinenbau GmbH", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    assertEquals("Hauptstraße 1, 80331 München", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

    // the address goes to a maps app, after a question
    Detail.mapsApp();
    // Detail.mapsApp registers an app that answers geo: links, so the hand-off has a target. The
    // address tap asks first, and answering yes starts a geo: intent.
    Detail.tap(activity, "Hauptstraße 1, 80331 München");
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("geo", Detail.started(activity).getData().getScheme());

    Detail.tap(activity, "To the website");
    assertEquals("https://alpha.example",
        AppHarness.fragmentIn(activity, R.id.left_layout).getArguments().getString("uri"));
  }

  @Test
  public void appointmentRequestChecksThePasswordAtTheServer() {
    server.sync.addAccount("anna", "geheim");
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    // The appended password placeholder makes the appointment URL need a password, so the request
    // shows the login dialog.
    Detail.passwordLogin();
    Detail.tap(activity, "Request an appointment");
    // A wrong password for the account added above must leave the dialog showing; the right one
    // then opens the page with the password placed after the exhibitor id.
    login("anna", "falsch");
    assertTrue(AppHarness.question().isShowing());
    login("anna", "geheim");
    assertEquals("http://localhost:8787/pages/contact/F1/geheim#kontakt",
        AppHarness.visibleWebView(activity).getUrl());

    // the password is kept: the next request opens the page at once
    AppHarness.back(activity);
    Detail.tap(activity, "Request an appointment");
    assertEquals("http://localhost:8787/pages/contact/F1/geheim#kontakt",
        AppHarness.visibleWebView(activity).getUrl());
  }

  private static void login(String user, String password) {
    // The form's fields are taken by position, child 1 for the user name and child 2 for the
    // password, so a change in that layout's child order breaks this helper.
    ViewGroup form = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fav_sync_password_user_input);
    ((EditText) form.getChildAt(1)).setText(user);
    ((EditText) form.getChildAt(2)).setText(password);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
  }

  @Test
  public void standAndRouteOpenTheHallMap() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    Detail.tap(activity, "A A10");
    // The stand link opens the hall map with the stand id and the exhibitor's name, URL-encoded,
    // as the map hint.
    assertEquals("eyeguidecf://hall?stand_id=S1&map_hint=Alpha%20Maschinenbau%20GmbH",
        AppHarness.shown(activity, MapFragment.class).getArguments().getString("uri"));
    AppHarness.back(activity);
    Detail.tap(activity, "Start navigation");
    assertNotNull(AppHarness.shown(activity, MapFragment.class));
    // Beside opening the map, Start navigation sets MapManager's destination, titled with the
    // exhibitor's name.
    assertNotNull(MapManager.getInstance().getDestination());
    assertEquals("Alpha Maschinenbau GmbH", MapManager.getInstance().getDestination().getTitle());
  }

  @Test
  public void pictureNoteShowsInTheGallery() throws Exception {
    Camera.install();
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F1");
    // the camera (a stand-in answer) writes the photo; it shows in the exhibitor's gallery
    Detail.menu(activity, R.id.default_menu_picture_note);
    Camera.takePicture(activity, 8, 8);
    EyeGuideCFGallery gallery = activity.findViewById(R.id.picture_notes_gallery);
    // A gallery with no adapter counts as 0, so a missing note fails this assertion rather than
    // throwing a null pointer.
    assertEquals(1, gallery.getAdapter() == null ? 0 : gallery.getAdapter().getCount());
  }

  @Test
  public void coExhibitorWhoseMainExhibitorIsMissingShowsTheRest() {
    AppHarness.start(null);
    // The first start installs the content, and the row is then edited to link a firm id that the
    // content lacks. The second start makes the screen read the edited row.
    Database.getInstance().execute(
        "UPDATE FIRMEN SET LINKED_ID = ? WHERE ID = ?", new String[] {"F99", "F3"});
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://companies?id=F3");
    AppHarness.shown(activity, ExhibitorDetailsFragment.class);
    List<String> texts = Detail.texts(activity);
    assertTrue(texts.toString(), texts.contains("service@gamma.example"));
    // The exhibitor's own data, such as its mail address, still shows, and the joint-stand line is
    // left out.
    assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.startsWith("Joint stand of")));
  }
}
