/*
 * Opens each kind of item by its app link and checks, through show, that the detail screen
 * displays the expected texts. Each test then follows one link and reads, through opened, which
 * item's id the next screen was given. Info boxes hold HTML rather than visible text, so info
 * reads what their WebView was loaded with. No server is started, so only installed content is
 * used.
 */
package apptest.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products, vehicles, brands, press infos, persons and jobs: each opened by its app link. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

  /**
   * The activity is returned so the test can go on tapping, and a missing text fails with the
   * whole visible list in its message.
   */
  private static EgcfFragmentActivity show(String uri, String... texts) {
    EgcfFragmentActivity activity = AppHarness.start(uri);
    List<String> shown = Detail.texts(activity);
    for (String text : texts) {
      assertTrue(text + " in " + shown, shown.contains(text));
    }
    return activity;
  }

  /** The HTML that the info box of the shown screen loaded. */
  private static String info(EgcfFragmentActivity activity, int webViewId) {
    // Robolectric keeps the arguments of the last loadDataWithBaseURL call, and the data field is
    // the HTML string passed in.
    return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
  }

  private static String opened(EgcfFragmentActivity activity, Class<? extends Fragment> type) {
    // Detail screens receive their target as an app link in the uri argument. Its id query
    // parameter tells which item was opened, for example F1 for the product's exhibitor.
    return Uri.parse(AppHarness.shown(activity, type).getArguments().getString("uri")).getQueryParameter("id");
  }

  @Test
  public void product() {
    // The two texts at the end are the captions of the product's pictures, which must show with
    // the rest.
    EgcfFragmentActivity activity = show("eyeguidecf://products?id=PR1", "Fräse X200", "A A10", "Maschinen",
        "https://alpha.example/x200", "Produktblatt X200.pdf (200.00 KBytes)", "Vorne", "Seite");
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    assertEquals("F1", opened(activity, ExhibitorDetailsFragment.class));
  }

  @Test
  public void vehicle() {
    EgcfFragmentActivity activity = show("eyeguidecf://vehicles?id=FZ1", "Transporter T1", "B B1",
        "https://delta.example/t1", "Datenblatt T1.pdf (100.00 KBytes)", "Außen", "Innen");
    Detail.tap(activity, "Delta Fahrzeugbau");
    assertEquals("F4", opened(activity, ExhibitorDetailsFragment.class));
  }

  @Test
  public void brand() {
    EgcfFragmentActivity activity = show("eyeguidecf://brand?id=M1", "AlphaLine", "https://alphaline.example",
        "line@alpha.example", "+49 89 1234560", "Hauptstraße 1, 80331 München, Deutschland");
    assertTrue(info(activity, R.id.brand_details_companyinfo)
        .contains("Alpha Maschinenbau GmbH - <p>Die Premiumlinie.</p>"));
    Detail.tap(activity, "Save as contact");
    Intent contact = Detail.started(activity);
    assertEquals("AlphaLine", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    assertEquals("F1", opened(activity, ExhibitorDetailsFragment.class));
  }

  @Test
  public void pressInfo() {
    EgcfFragmentActivity activity = show("eyeguidecf://info?id=PI1", "Alpha stellt X200 vor", "Neuheit",
        "Alpha Maschinenbau GmbH", "Vorne", "Seite");
    // Tapping the contact's role opens that person's screen, P1.
    Detail.tap(activity, "Geschäftsführerin");
    assertEquals("P1", opened(activity, PersonDetailsFragment.class));

    // one without a contact: no one is found, the rest shows
    Database.getInstance().execute("UPDATE PRESSEINFOS SET PERSON_ID = NULL, KONTAKT_ID = NULL WHERE ID = ?",
        new String[] {"PI2"});
    // With both contact columns cleared, the screen must still open and show the title and the
    // info body, with no person to link.
    AppHarness.open(activity, "eyeguidecf://info?id=PI2");
    assertTrue(Detail.texts(activity).contains("Beta wächst"));
    assertTrue(info(activity, R.id.press_info_info).contains("Beta Werkzeuge eröffnet ein neues Werk."));
  }

  @Test
  public void person() {
    EgcfFragmentActivity activity = show("eyeguidecf://person?id=P1", "Dr. Anna Huber", "Geschäftsführerin",
        "+49 89 1234561", "anna.huber@alpha.example", "Automatisierung heute", "Alpha Maschinenbau GmbH");
    Detail.tap(activity, "Save as contact");
    // The person's contact intent carries the employer in COMPANY, while the brand's contact uses
    // the brand as NAME.
    assertEquals("Alpha Maschinenbau GmbH",
        Detail.started(activity).getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    Detail.tap(activity, "Automatisierung heute");
    assertEquals("V1", opened(activity, TalkDetailsFragment.class));
  }

  @Test
  public void job() {
    EgcfFragmentActivity activity = show("eyeguidecf://jobs?id=J1", "Ingenieur/in Automatisierung", "München",
        "nach Vereinbarung", "https://alpha.example/jobs/1");
    Detail.tap(activity, "Alpha Maschinenbau GmbH");
    assertEquals("F1", opened(activity, ExhibitorDetailsFragment.class));
  }
}
