/*
 * Checks which ad files AdManager picks for a 320 x 470 pixel portrait display: banners by name
 * and width, popups by language, splash screens by name, texts in rotation, nag screens in turn,
 * and interstitials that take turns once their interval has passed. Each test starts the app, then
 * puts ad files and configuration in place with Svc.addAd and Svc.configure before asking
 * AdManager.getInstance. The second test configures the interstitial list again and asks
 * getInstance once more, expecting that second configuration to be used.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.content.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Which ad file is shown when, on this display (320 x 470 pixels, portrait). */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends SvcTest {

  @Test
  public void filesFollowTheDisplayAndTheLanguageAndTheRotationWraps() throws Exception {
    AppHarness.start(null);
    Svc.addAd("banner_messe_1080.png", "banner_messe_720.png");
    Svc.addAd("banner_messe_1080.png", "banner_messe_480.png");
    Svc.addAd("banner_messe_1080.png", "banner_messe_480.gif");
    Svc.addAd("banner_partner_1080.png", "banner_partner_720.png");
    Svc.addAd("nag_0000_1080.png", "popup_1080.png");
    Svc.addAd("nag_0000_1080.png", "popup_de_1080.png");
    AdManager ads = AdManager.getInstance();

    // the smallest width above the display's first, the animated one before the still one
    assertEquals(List.of("banner_messe_480.gif", "banner_partner_720.png", "-"), names(ads.getBannerFiles("messe|partner|fehlt")));
    // The language-specific popup_de file is picked over popup_1080.
    assertEquals("popup_de_1080.png", ads.getPopupFile().getName());
    assertEquals("splash_willkommen_1080.png", ads.getSplashFile("willkommen").getName());
    // A splash name with no file gives null.
    assertNull(ads.getSplashFile("fehlt"));

    // the kiosk's rotation: from a random start, one after the other, around again
    List<String> rotation = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      rotation.add(ads.nextText("a|b|c"));
    }
    // The first text fixes the start, and each later text is (start + i) % 3; starting at c, the
    // texts run c, a, b, c.
    int start = "abc".indexOf(rotation.get(0));
    for (int i = 1; i < 4; i++) {
      assertEquals(String.valueOf("abc".charAt((start + i) % 3)), rotation.get(i));
    }

    // the nag screens in turn, the first again after the last
    assertEquals("nag_0000_1080.png", ads.getPlaceholderFile().getName());
    ads.advanceNag();
    // With one nag file, advancing wraps around to that same file.
    assertEquals("nag_0000_1080.png", ads.getPlaceholderFile().getName());
  }

  @Test
  public void interstitialsTakeTurnsAfterTheirInterval() throws Exception {
    AppHarness.start(null);
    Svc.addAd("interstitial_messe_1080.png", "interstitial_partner_1080.png");
    // The interstitial interval is set to 1 second, which the 1100 ms sleep below outlasts.
    Svc.configure("config.plist", "<key>splashScreenInterval</key><integer>1</integer>");
    Svc.configure("uicustom.plist", "<key>interstitialList</key><array><string>messe</string><string>partner</string>"
        + "</array><key>interstitialDestinations</key><array><string>eyeguidecf://webview/legende.html</string>"
        + "<string>eyeguidecf://webview/ihome.html</string></array>");
    AdManager ads = AdManager.getInstance();

    String first = ads.getInterstitialName();
    String destination = ads.getInterstitialDestination();
    // Either name may come first; its destination is the one at the same position in the
    // destination list.
    assertEquals(first.equals("messe") ? "eyeguidecf://webview/legende.html" : "eyeguidecf://webview/ihome.html",
        destination);
    ads.advanceInterstitial();
    // Right after advancing, no interstitial is due until the interval has passed.
    assertNull(ads.getInterstitialName());
    Thread.sleep(1100);
    // Once the interval has passed, the other name's turn comes.
    assertEquals(first.equals("messe") ? "partner" : "messe", ads.getInterstitialName());
    assertEquals("interstitial_" + ads.getInterstitialName() + "_1080.png",
        ads.getInterstitialFile(ads.getInterstitialName()).getName());

    // destinations that do not pair with the list are left out
    Svc.configure("uicustom.plist", "<key>interstitialList</key><array><string>messe</string><string>partner</string>"
        + "</array><key>interstitialDestinations</key><array><string>eyeguidecf://webview/legende.html</string></array>");
    // One destination for two names does not pair, so no destination is given.
    assertNull(AdManager.getInstance().getInterstitialDestination());
  }

  private static List<String> names(File[] files) {
    List<String> names = new ArrayList<>();
    for (File file : files) {
      // A missing file, null in the array, is listed as "-".
      names.add(file != null ? file.getName() : "-");
    }
    return names;
  }
}
