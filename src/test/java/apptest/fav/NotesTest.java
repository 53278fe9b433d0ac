/*
 * Robolectric tests of notes on every kind of entry and of picture notes. The first test writes a
 * note on each kind through its detail screen menu and reads it back from the note store, then
 * edits and deletes the exhibitor's note. The other tests check the state bits that a note or
 * picture leaves, 2 for unchecked, 4 for favourite, 16 for note and 32 for picture, and that
 * cancel discards an edit. write is the shared step that fills the editor and saves.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apptest.AppHarness;
import apptest.Camera;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.NoteEditFragment;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

  @Test
  public void noteIsWrittenChangedAndDeletedOnEachKind() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // a talk's detail screen hides the note item: its note opens by app link
    Object[][] kinds = {{"companies", "F1", Firm.class}, {"talks", "V1", Talk.class},
        {"products", "PR1", Product.class}, {"vehicles", "FZ1", Vehicle.class}, {"info", "PI1", PressInfosEntity.class},
        {"brand", "M1", Brand.class}, {"jobs", "J1", Job.class}};
    for (Object[] kind : kinds) {
      String id = (String) kind[1];
      if (kind[0].equals("talks")) {
        // Talks have no note item on their detail screen, so the editor is opened by the notes app
        // link.
        AppHarness.open(activity, "eyeguidecf://notes?type=talks&id=" + id);
      } else {
        AppHarness.open(activity, "eyeguidecf://" + kind[0] + "?id=" + id);
        Fav.menu(activity, R.id.default_menu_add_note);
      }
      write(activity, "Notiz " + id);
      // The note is looked up by id together with the class, as it was stored.
      assertEquals("Notiz " + id, AppContext.getNoteStore().getNote(id, (Class<?>) kind[2]));
    }

    // the note shows on the exhibitor, opens again with its text and is changed, then deleted
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    assertTrue(AppHarness.visibleTexts(activity).contains("Notiz F1"));
    Fav.menu(activity, R.id.default_menu_add_note);
    // Reopening the editor shows the saved text.
    assertEquals("Notiz F1", ((EditText) activity.findViewById(R.id.notes_text_note_edit)).getText().toString());
    write(activity, "Halle A zuerst");
    assertTrue(AppHarness.visibleTexts(activity).contains("Halle A zuerst"));
    Fav.menu(activity, R.id.default_menu_add_note);
    Fav.menu(activity, R.id.default_menu_delete_note);
    // Deleting asks first; the positive button confirms it.
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertNull(AppContext.getNoteStore().getNote("F1", Firm.class));
    // listed only for its note, the exhibitor leaves the favourites with it
    AppHarness.open(activity, "eyeguidecf://favorites?type=companies");
    // F1 was on the list only because of its note, so deleting the note removes it.
    assertEquals(0, ((ListView) activity.findViewById(R.id.fav_list_listview)).getCount());
  }

  @Test
  public void pictureNoteIsTakenWithTheCamera() throws Exception {
    Camera.install();
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://products?id=PR1");
    Fav.menu(activity, R.id.default_menu_picture_note);
    // A 64x48 picture is enough to make a picture note.
    Camera.takePicture(activity, 64, 48);
    // the picture shows on the product and lists it among the favourites, unchecked
    assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_notes_container).getVisibility());
    // The gallery is looked up by id and the "PRODUCT" type name.
    assertEquals(1, AppContext.getInstance().getGalleryImages("PR1", "PRODUCT").length);
    // 2 | 32 = 34: listed but unchecked, with a picture.
    assertEquals(Integer.valueOf(2 | 32), AppContext.getInstance().getState("PR1", Product.class));
  }

  @Test
  public void noteOnAFavouriteKeepsItAndCancelKeepsTheNote() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    Fav.menu(activity, R.id.default_menu_add_note);
    write(activity, "Prospekt");
    // 4 | 16 = 20: the note is added to the favourite state, and the entry is still one favourite,
    // not two.
    assertEquals(Integer.valueOf(4 | 16), AppContext.getInstance().getState("F1", Firm.class));
    assertEquals(1, AppContext.getInstance().getFavouriteEntries(Firm.class).size());

    Fav.menu(activity, R.id.default_menu_add_note);
    ((EditText) activity.findViewById(R.id.notes_text_note_edit)).setText("verworfen");
    // Cancel leaves the stored note as it was.
    Fav.menu(activity, R.id.default_menu_cancel_note);
    assertEquals("Prospekt", AppContext.getNoteStore().getNote("F1", Firm.class));
  }

  private static void write(EgcfFragmentActivity activity, String text) {
    // Fails early if the editor is not the shown fragment, so the text is never set on a stale
    // view.
    AppHarness.shown(activity, NoteEditFragment.class);
    ((EditText) activity.findViewById(R.id.notes_text_note_edit)).setText(text);
    Fav.menu(activity, R.id.default_menu_save_note);
  }
}
