/*
 * Checks the app's ad surfaces under Robolectric: rotating banners set by page link parameters,
 * the interstitial configured in uicustom.plist, a page's splash ad, the start popup with a later
 * nag dialog, and the kiosk's idle ad. Each test starts the app through AppHarness, moves time on
 * with AppHarness.advance, and compares the file names of shown images through Svc.imageFile. An
 * ad screen is found as the next activity the main screen started for a result. It is built by
 * hand with Robolectric, and its result is passed back with AppHarness.returnResult.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.InterstitialActivity;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.views.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SvcTest {

  /**
   * This runs after every test, even a failed one, so AdDisplayHelper's showing state, which is
   * set through a static call, never carries over into the next test.
   */
  @After
  public void tearDown() {
    // an ad screen left open would keep the app from starting other apps in the next tests
    AdDisplayHelper.setShowing(false);
  }

  @Test
  public void bannersRotateAndOpenTheirDestinations() {
    // The bannerId and bannerDestination values are pipe-separated and paired by position: messe
    // opens legende.html and partner opens ihome.html.
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://webview/highlights.html?bannerId=messe|partner"
        + "&bannerDestination=eyeguidecf://webview/legende.html|eyeguidecf://webview/ihome.html");
    BannerView banner = activity.findViewById(R.id.image_banner_right);
    assertEquals(View.VISIBLE, banner.getVisibility());
    // Either banner may show first, so the test records index 0 or 1 and derives each expected
    // file from it.
    int first = banner.getCurrentIndex();
    assertEquals(first == 0 ? "banner_messe_1080.png" : "banner_partner_1080.png",
        Svc.imageFile(banner.getCurrentView()));

    // After advancing 6000 the two-banner rotation has moved once: with first = 0 the index
    // becomes 1 - 0 = 1 and the partner image shows.
    AppHarness.advance(6000);
    assertEquals(1 - first, banner.getCurrentIndex());
    assertEquals(first == 0 ? "banner_partner_1080.png" : "banner_messe_1080.png",
        Svc.imageFile(banner.getCurrentView()));

    // The click goes to the banner now showing, which is the other one than first: for first = 0
    // that is partner, so ihome.html is expected.
    banner.performClick();
    AppHarness.idle();
    assertTrue(AppHarness.screenText(activity).contains(first == 0 ? "/ihome.html" : "/legende.html"));
  }

  @Test
  public void theInterstitialShowsItsAdAndOpensItsDestination() throws Exception {
    AppHarness.start(null);
    // Svc.configure inserts these keys before the last closing dict of the installed
    // uicustom.plist, reloads the configs and drops the AdManager singleton, so the interstitial
    // list is read anew.
    Svc.configure("uicustom.plist", "<key>interstitialList</key><array><string>messe</string></array>"
        + "<key>interstitialDestinations</key><array><string>eyeguidecf://webview/legende.html</string></array>");
    // Only this relaunch sees the interstitial; the earlier start ran with the config as shipped.
    EgcfFragmentActivity activity = AppHarness.handOver(AppHarness.launch(null));

    // The interstitial is started for a result, so its finish later returns control to this
    // activity.
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
    Activity ad = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
    assertEquals("interstitial_messe_1080.png", Svc.imageFile(ad.findViewById(R.id.splash_image)));
    // The close button is hidden at first and is visible after advancing 1000.
    assertEquals(View.GONE, ad.findViewById(R.id.splash_btn_close).getVisibility());
    AppHarness.advance(1000);
    assertEquals(View.VISIBLE, ad.findViewById(R.id.splash_btn_close).getVisibility());

    // Tapping the ad image finishes the interstitial; after returnResult the main screen shows
    // legende.html, the destination at the same position as messe.
    ad.findViewById(R.id.splash_image).performClick();
    assertTrue(ad.isFinishing());
    AppHarness.returnResult(ad);
    assertTrue(AppHarness.screenText(activity).contains("/legende.html"));
  }

  @Test
  public void aPageShowsItsSplashAd() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://webview/highlights.html?splashId=willkommen");

    // The splashId parameter on a page link makes the page start the splash screen with that id in
    // the extra "id".
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("willkommen", started.getStringExtra("id"));
    Activity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
    assertEquals("splash_willkommen_1080.png", Svc.imageFile(splash.findViewById(R.id.splash_image)));
    // The splash finishes by itself once 5000 is advanced; after its result returns, the page that
    // asked for it is still shown.
    AppHarness.advance(5000);
    assertTrue(splash.isFinishing());
    AppHarness.returnResult(splash);
    assertTrue(AppHarness.screenText(activity).contains("/highlights.html"));
  }

  @Test
  public void thePopupShowsAtTheStartAndTheNagScreenLater() throws Exception {
    AppHarness.start(null);
    // Copying an existing ad picture to popup_1080.png gives the pack a popup before the relaunch.
    Svc.addAd("nag_0000_1080.png", "popup_1080.png");
    EgcfFragmentActivity activity = AppHarness.handOver(AppHarness.launch(null));

    Dialog popup = ShadowDialog.getLatestDialog();
    assertTrue(popup.isShowing());
    assertEquals("popup_1080.png", Svc.imageFile(popup.findViewById(R.id.ad_dialog_image)));
    // The popup closes by itself once 10000 is advanced.
    AppHarness.advance(10000);
    assertFalse(popup.isShowing());

    // Only after 180000 more does opening a page bring the nag dialog; a click on its image then
    // dismisses it.
    AppHarness.advance(180000);
    AppHarness.open(activity, "eyeguidecf://webview/highlights.html");
    Dialog nag = ShadowDialog.getLatestDialog();
    assertTrue(nag.isShowing());
    assertEquals("nag_0000_1080.png", Svc.imageFile(nag.findViewById(R.id.ad_dialog_image)));
    nag.findViewById(R.id.ad_dialog_image).performClick();
    assertFalse(nag.isShowing());
  }

  @Test
  public void theKioskShowsItsAdWhenIdle() {
    // Svc.startKiosk applies the config link, checks that the app restarts itself with
    // StartActivity, and returns the relaunched main activity.
    EgcfFragmentActivity activity = Svc.startKiosk(
        "eyeguidecf://config?kioskTimeout=60&kioskAdTimeout=30&kioskAdSpec=willkommen");
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");

    // Time is first advanced past kioskTimeout (60) and then past kioskAdTimeout (30), each with
    // one extra second. After that the splash activity is started with the kioskAdSpec id.
    AppHarness.advance(61000);
    AppHarness.advance(31000);
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("willkommen", started.getStringExtra("id"));
  }
}
