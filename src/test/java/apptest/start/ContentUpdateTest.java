/*
 * Tests the content update that runs at start against the test server. Packs added to the server
 * are offered in a question, accepted, downloaded and installed, and then the stored versions,
 * files and database contents are checked. The first test prepares a favourites database, so the
 * update's change to a favourite talk is announced and kept in the inbox. The second serves a pack
 * that is not a zip and checks that installed version 1 stays in use. ServerTest supplies the
 * server field.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.content.ContentKind;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.content.InboxStore;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.util.RssParser.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest extends ServerTest {

  @Test
  public void offeredPacksAreInstalledAndChangedTalksAnnounced() throws Exception {
    // a favourite talk (as the app keeps them) that the update changes
    File favourites = RuntimeEnvironment.getApplication().getDatabasePath("guide_fav_db_2_de");
    favourites.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(favourites, null);
    db.execSQL(FavouritesDatabase.FavouritesTable.createTableSql());
    db.execSQL("INSERT INTO FAVOURITES (ENTITY_ID, ENTITY_TYPE, STATE) VALUES ('V1', 'TALK', 4)");
    db.close();
    // The script changes both the title and the flags of V1; the talk loader sees the title, and
    // the change notice further down follows from the favourite being changed.
    server.content.addPack("data", 2, Steps.zip("de/update.sql",
        "UPDATE VORTRAEGE SET TITEL = 'Automatisierung morgen', FLAGS = 4 WHERE ID = 'V1';"));
    server.content.addPack("web", 2, Steps.zip("de/news.html", "<html><body>Neu</body></html>"));
    StartActivity start = AppHarness.launch(null);

    String offer = AppHarness.describe(Steps.awaitQuestion(start));
    assertTrue(offer, offer.contains("New content (") && offer.contains(start.getString(R.string.update_download_now)));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    EgcfFragmentActivity main = AppHarness.handOver(start);

    // packs fetched, unzipped over a copy of the installed version, update.sql run and removed
    assertEquals(List.of("aewes_data_1_2.zip", "aewes_web_1_2.zip"), server.content.downloads());
    assertTrue(ShadowToast.showedToast(start.getString(R.string.update_successfull_text)));
    assertEquals(2, DataUpdater.getStoredVersion(ContentKind.DATABASE));
    assertEquals(1, DataUpdater.getStoredVersion(ContentKind.PICTURES));
    assertEquals(2, DataUpdater.getStoredVersion(ContentKind.WEB));
    assertTrue(StorageManager.INSTANCE.getWebFile("news.html").isFile());
    // menu.html is not in the pack, so its presence shows the new web version was built on a copy
    // of the installed one.
    assertTrue(StorageManager.INSTANCE.getWebFile("menu.html").isFile());
    File eyec = StorageManager.INSTANCE.getEyecFile();
    assertTrue(eyec.getPath(), eyec.getParentFile().getPath().endsWith("data/2/de"));
    assertFalse(new File(eyec.getParentFile(), "update.sql").exists());
    assertEquals("Automatisierung morgen", DetailLoaders.loadTalk("V1").getTitle());
    // Going up from data/2/de three times gives the data directory; its old version 1 folder must
    // be gone.
    assertFalse(new File(eyec.getParentFile().getParentFile().getParentFile(), "1").exists());

    // the changed favourite talk is announced, and the notice opens the changed talks
    String notice = AppHarness.describe(AppHarness.question());
    assertTrue(notice, notice.contains(main.getString(R.string.update_talk_changes)));
    List<FeedItem> inbox = InboxStore.getInboxItemsBefore(System.currentTimeMillis());
    assertEquals(1, inbox.size());
    assertEquals(main.getString(R.string.update_talk_changes), inbox.get(0).getTitle());
    // Accepting the notice must open the screen that lists the changed talks.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertTrue(AppHarness.screenText(main),
        AppHarness.visibleTexts(main).contains(main.getString(R.string.update_talk_changes_title)));
  }

  @Test
  public void brokenPackLeavesTheInstalledContent() throws Exception {
    server.content.addPack("data", 2, "kein zip".getBytes(StandardCharsets.UTF_8));
    StartActivity start = AppHarness.launch(null);
    Steps.awaitQuestion(start);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    EgcfFragmentActivity main = AppHarness.handOver(start);

    assertTrue(ShadowToast.showedToast(start.getString(R.string.update_failed_text)));
    assertEquals(1, DataUpdater.getStoredVersion(ContentKind.DATABASE));
    // A failed install leaves no version 2 folder for the database kind and nothing in the update
    // directory.
    assertFalse(new File(DataUpdater.kindDir(ContentKind.DATABASE), "2").exists());
    assertEquals(0, StorageManager.INSTANCE.getUpdateDir().list().length);
    assertEquals("Automatisierung heute", DetailLoaders.loadTalk("V1").getTitle());
    // The start still reaches the main menu after the failure.
    assertTrue(AppHarness.fragmentIn(main, R.id.left_layout) instanceof MainMenuFragment);
  }
}
