package apptest.mm15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.xing.api.oauth.XingOAuthActivity;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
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
    assertEquals(BaseFragment.class, shown().getClass());

    // the XING sign-in is a stand-in that finishes without signing in
    activity.findViewById(R.id.xing_login).performClick();
    Intent xing = shadowOf(activity).getNextStartedActivityForResult().intent;
    Activity signIn = Robolectric.buildActivity(XingOAuthActivity.class, xing).setup().get();
    shadowOf(activity).receiveResult(xing, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    AppHarness.idle();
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
}
