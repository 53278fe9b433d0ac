/*
 * Checks that favourites left in the previous app version's database file are offered for takeover
 * at start. The test writes the old two-column FAVOURITES table, accepts the offer, reads the
 * companies favourites list, and checks that the old file was set aside so the offer is not
 * repeated.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTakeoverTest {

  @After
  public void tearDown() {
    AppHarness.close();
  }

  @Test
  public void favouritesOfThePreviousVersionAreOfferedForTakeover() {
    // the favourites of app version 1 (this is 2.0): two firms of the catalog and one gone
    File old = RuntimeEnvironment.getApplication().getDatabasePath("guide_fav_db_1_de");
    old.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
    // The old table has no state column, unlike the one FavouritesTable creates for the current
    // version.
    db.execSQL("CREATE TABLE FAVOURITES (ENTITY_ID TEXT, ENTITY_TYPE TEXT)");
    // The dialog counts 3 saved favourites, the three company rows, not the talk row. F99 is
    // absent from the catalog, which leaves 2.
    db.execSQL("INSERT INTO FAVOURITES VALUES ('F1', 'COMPANY'), ('F2', 'COMPANY'), ('F99', 'COMPANY'), ('V1', 'TALK')");
    db.close();

    StartActivity start = AppHarness.launch(null);
    String dialog = AppHarness.describe(Steps.awaitQuestion(start));
    assertTrue(dialog, dialog.contains(start.getString(R.string.favorite_take_over))
        && dialog.contains("Aus der vorigen Version sind 3 Favoriten gespeichert, 2 davon gibt es im neuen Katalog."));
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    EgcfFragmentActivity activity = AppHarness.handOver(start);

    // the offered firms are favourites now
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    ListView list = activity.findViewById(R.id.fav_list_listview);
    // F99 does not appear, so only the two firms of the catalog are listed, in this order.
    assertEquals(2, list.getCount());
    assertEquals("Alpha Maschinenbau GmbH", list.getItemAtPosition(0).toString());
    assertEquals("Beta Werkzeuge AG", list.getItemAtPosition(1).toString());

    // the old file is kept aside, so the question does not come again
    assertFalse(old.exists());
    // The file is renamed with a leading underscore, so the name the start looks for no longer
    // exists.
    assertTrue(new File(old.getParentFile(), "_guide_fav_db_1_de").exists());
  }
}
