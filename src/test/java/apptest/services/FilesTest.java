/*
 * Checks two links handled by the start page's web view: local document links handed to other apps
 * through the FileProvider, and a wifi link that joins a network. The first test clicks each file
 * link and inspects the next started activity. The second calls the web view client directly, then
 * plays the system's part by calling the registered network callback.
 */
package apptest.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends SvcTest {

  @Test
  public void documentsOfTheInfoPageOpenInOtherAppsThroughTheFileProvider() throws Exception {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://webview/index.html?isIndex=1");
    // The FileProvider is set up by hand so the content URIs in the view intents can be opened
    // through the content resolver.
    Robolectric.setupContentProvider(FileProvider.class);
    String[][] documents = {{"hallenplan.pdf", "application/pdf"}, {"messefilm.mp4", "video/mp4"},
        {"aussteller.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"}};
    for (String[] document : documents) {
      // Each document comes from the web files of the installed pack, so the bytes read back
      // through the content URI can be compared with the file on disk.
      File file = StorageManager.INSTANCE.getWebFile(document[0]);
      AppHarness.clickLink(activity, "file://" + file.getAbsolutePath());

      Intent open = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, open.getAction());
      // The MIME type follows the extension: .pdf, .mp4 and .docx each map to the type paired with
      // it in the table.
      assertEquals(document[1], open.getType());
      assertEquals("content", open.getData().getScheme());
      // Without the read grant the receiving app could not open the content URI.
      assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      try (InputStream in = activity.getContentResolver().openInputStream(open.getData())) {
        assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
      }
    }
  }

  @Test
  public void theWifiLinkJoinsTheNetwork() throws Exception {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://webview/index.html?isIndex=1");
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    WebView web = AppHarness.visibleWebView(activity);
    // The wifi link is passed to the web view client as the page would load it; a showing dialog
    // means the join has started.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
        "eyeguidecf://wifi?ssid=Messe-WLAN&password=willkommen");
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // the system finds the network
    for (int i = 0; i < 100 && shadowOf(connectivity).getNetworkCallbacks().isEmpty(); i++) {
      // This polls up to 100 times with 20 ms pauses, about two seconds in all, until a network
      // callback is registered.
      Thread.sleep(20);
    }
    Network wifi = ShadowNetwork.newInstance(7);
    // The first registered callback is told that network 7 is available; the app then binds the
    // process to it and closes its dialog.
    shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(wifi);
    AppHarness.idle();
    assertEquals(wifi, connectivity.getBoundNetworkForProcess());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
