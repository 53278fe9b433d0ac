/*
 * Robolectric test of the two portal sign-ins reached from matchmaking. Each app link opens a web
 * fragment that loads the portal's authorize address with the package name as client id. A click
 * on the redirect address returns to the matchmaking fragment, which gets that whole address as
 * its callback parameter. The first portal asks for a code and the second for a token.
 */
package apptest.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.fragments.OAuthUrlHandlingFragment;
import de.teldatix.android.eyeguidecf.fragments.UrlHandlingWebFragment;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account portal and the visitor portal (VMP) are sign-in services that are not rebuilt: their
 * pages are not loaded here, the test follows their redirect as a device's WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Mm {

  @Test
  public void thePortalSignInsOpenTheirPageAndComeBackWithTheRedirect() {
    click("eyeguidecf://matchmaking/mybookfair");
    assertTrue(shown() instanceof UrlHandlingWebFragment);
    assertEquals("https://accounts.portal.example/oauth/authorize?response_type=code&client_id="
        + activity.getPackageName(), shadowOf(AppHarness.visibleWebView(activity)).getLastLoadedUrl());
    // The redirect carries the code in its query, and it reaches the matchmaking fragment
    // unchanged inside the callback parameter.
    click("https://app.example/signedin?code=c0de");
    assertTrue(shown() instanceof MatchmakingFragment);
    assertEquals("https://app.example/signedin?code=c0de", shownUri().getQueryParameter("callback"));
    AppHarness.finishPage(activity);
    // A sign-in by itself leaves the start page at state 0.
    assertEquals(0, state());

    click("eyeguidecf://matchmaking/vmp?title=Besucherprofil");
    assertTrue(shown() instanceof OAuthUrlHandlingFragment);
    assertEquals("https://vmp.portal.example/oauth/authorize?response_type=token&client_id="
        + activity.getPackageName(), shadowOf(AppHarness.visibleWebView(activity)).getLastLoadedUrl());
    // Here the token comes after the hash, and the whole address, hash part included, is still
    // passed on as the callback.
    click("https://app.example/signedin#access_token=t0ken");
    assertTrue(shown() instanceof MatchmakingFragment);
    assertEquals("https://app.example/signedin#access_token=t0ken", shownUri().getQueryParameter("callback"));
  }

  /**
   * Parses the uri argument of the shown fragment so that its query parameters can be checked.
   */
  Uri shownUri() {
    return Uri.parse(shown().getArguments().getString("uri"));
  }
}
