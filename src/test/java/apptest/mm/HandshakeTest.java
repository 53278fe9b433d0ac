package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.xing.api.data.profile.Address;
import com.xing.api.data.profile.Company;
import com.xing.api.data.profile.Phone;
import com.xing.api.data.profile.ProfessionalExperience;
import com.xing.api.data.profile.XingUser;
import com.xing.api.oauth.XingOAuthActivity;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.fragments.QrScanFragment;
import de.teldatix.android.eyeguidecf.matchmaking.PersonDetailsFragment;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Executors;

import standin.MatchmakingService;

@RunWith(RobolectricTestRunner.class)
public class HandshakeTest extends Mm {

  @Test
  public void scanABadge() throws Exception {
    activeUser();
    MatchmakingService.User bob = mm.addUser("bob@example.org", "Bob", "Baker", "{}").put("position", "Buyer");
    // the device has a camera (a device stand-in)
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    click("eyeguidecf://matchmaking/scan");
    assertTrue(shown() instanceof QrScanFragment);
    // the scanner app, which reads the badge with the camera, is played by the test
    Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    // the details wait in the background for the person's fetch, whose answer comes on the main
    // thread: the tasks run side by side here, as on a device
    ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "eyeguidecf://matchmaking?id=" + bob.id));
    for (int i = 0; i < 200 && !AppHarness.visibleTexts(activity).contains("Bob Baker"); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(shown() instanceof PersonDetailsFragment);
    assertEquals(List.of("Bob Baker", "Buyer"), AppHarness.visibleTexts(activity).subList(0, 2));
  }

  @Test
  public void exchangeBusinessCards() throws Exception {
    activeUser();
    click("eyeguidecf://handshake");
    assertEquals(HandshakeFragment.class, shown().getClass());

    // a XING sign-in that does not happen (the stand-in service has no account)
    xingSignIn(null);
    assertEquals(activity.getString(R.string.qr_code_sign_in_failed), ShadowToast.getTextOfLatestToast());

    // so the card is filled by hand and shared as a vCard
    form().organization.setText("Analytical Engines Ltd");
    fillAndSave("Ada", "Lovelace", "ada@example.org");
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND + " text/x-vcard", share.getAction() + " " + share.getType());
    VCard card = Ezvcard.parse(share.getStringExtra(Intent.EXTRA_TEXT)).first();
    assertEquals("Ada Lovelace|Analytical Engines Ltd|ada@example.org", card.getFormattedName().getValue() + "|"
        + card.getOrganization().getValues().get(0) + "|" + card.getEmails().get(0).getValue());
  }

  @Test
  public void xingSignInFillsAndSharesTheCard() throws Exception {
    activeUser();
    click("eyeguidecf://handshake");
    // no business phone: the private mobile number is taken
    xingSignIn(new XingUser("Grace", "Hopper", "grace@example.org", new Address(null, null),
        new Address(null, new Phone("1", "212", "5550100")), new ProfessionalExperience(new Company("Navy", "Admiral")),
        "https://example.org/grace"));
    assertEquals(activity.getString(R.string.qr_code_sign_in_succeeded), ShadowToast.getTextOfLatestToast());
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Xing", share.getStringExtra(Intent.EXTRA_SUBJECT));
    VCard card = Ezvcard.parse(share.getStringExtra(Intent.EXTRA_TEXT)).first();
    assertEquals("Grace Hopper|Navy|Admiral|+1 212 5550100|https://example.org/grace", card.getFormattedName().getValue()
        + "|" + card.getOrganization().getValues().get(0) + "|" + card.getTitles().get(0).getValue() + "|"
        + card.getTelephoneNumbers().get(0).getText() + "|" + card.getUrls().get(0).getValue());
  }

  /** Presses the XING button; the stand-in sign-in screen signs in this account (none: cancelled). */
  private void xingSignIn(XingUser account) {
    XingOAuthActivity.setAccount(account);
    activity.findViewById(R.id.xing_login).performClick();
    Intent xing = shadowOf(activity).getNextStartedActivityForResult().intent;
    Activity signIn = Robolectric.buildActivity(XingOAuthActivity.class, xing).setup().get();
    shadowOf(activity).receiveResult(xing, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    AppHarness.idle();
  }
}
