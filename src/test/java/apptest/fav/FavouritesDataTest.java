/*
 * Checks the favourite state numbers that AppContext keeps for each entry of the sample database:
 * 4 for a checked favourite, 2 for an entry listed but unchecked, plus 16 for a note and 32 for a
 * picture note. The first test toggles exhibitor F1 on and off through Firm.toggleFavorite and
 * reads back its state, entries, count and records. The second test builds states from the note
 * store and shows that toggling and deleting a note change only their own bits.
 */
package apptest.fav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.favourites.db.DatedRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favourites data on the sample database, through AppContext and FavouritesDatabase. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesDataTest {

  @Test
  public void favouriteIsAddedReadBackAndRemoved() {
    AppHarness.start(null);
    AppContext favourites = AppContext.getInstance();
    Firm alpha = FeatureFlags.INSTANCE.findCompany("F1");

    // toggleFavorite returns the new state: 4 when the entry becomes a favourite, 0 when it is
    // removed.
    assertEquals(4, alpha.toggleFavorite());
    assertEquals(Integer.valueOf(4), favourites.getState("F1", Firm.class));
    // Each entry is an array of id and title.
    assertArrayEquals(new String[] {"F1", "Alpha Maschinenbau GmbH"}, favourites.getFavouriteEntries(Firm.class).get(0));
    assertEquals(Integer.valueOf(1), favourites.count(Firm.class, null).getValue());
    // The first record is the "companies" list with id 1.
    DatedRecord companies = favourites.getFavoriteRecords().get(0);
    assertEquals("companies", companies.getName());
    assertEquals(Integer.valueOf(1), companies.getId());

    assertEquals(0, alpha.toggleFavorite());
    assertEquals(Integer.valueOf(0), favourites.getState("F1", Firm.class));
    assertTrue(favourites.getFavouriteEntries(Firm.class).isEmpty());
  }

  @Test
  public void noteAndPictureMarkTheStateAndANotedEntryBecomesAFavourite() {
    AppHarness.start(null);
    AppContext favourites = AppContext.getInstance();
    Firm beta = FeatureFlags.INSTANCE.findCompany("F2");

    // a note lists the entry unchecked (2) with the note bit (16); a picture adds bit 32
    AppContext.getNoteStore().saveNote("F2", Firm.class, beta.getTitle(), "Katalog mitnehmen");
    AppContext.getNoteStore().addNoteEntry("F2", Firm.class, beta.getTitle());
    // The picture path need not exist for the 32 bit to be set.
    AppContext.getNoteStore().addPictureNote("F2", Firm.class, beta.getTitle(), "/no/such/file.jpg");
    // 2 | 16 | 32 = 50; an unchecked entry does not add to the count.
    assertEquals(Integer.valueOf(2 | 16 | 32), favourites.getState("F2", Firm.class));
    assertEquals(Integer.valueOf(0), favourites.count(Firm.class, null).getValue());

    // the favourite button checks the noted entry (one row, not two), a second tap removes it
    assertEquals(4, beta.toggleFavorite());
    // The 2 bit is replaced by 4 (4 | 16 | 32 = 52), and the note and picture bits are kept.
    assertEquals(Integer.valueOf(4 | 16 | 32), favourites.getState("F2", Firm.class));
    assertEquals(1, favourites.getFavouriteEntries(Firm.class).size());
    assertEquals(0, beta.toggleFavorite());
    // Only the 4 bit goes: 16 | 32 = 48.
    assertEquals(Integer.valueOf(16 | 32), favourites.getState("F2", Firm.class));

    // an empty text deletes the note
    AppContext.getNoteStore().saveNote("F2", Firm.class, beta.getTitle(), "");
    // Clearing the note text drops the 16 bit and leaves 32.
    assertEquals(Integer.valueOf(32), favourites.getState("F2", Firm.class));
  }
}
