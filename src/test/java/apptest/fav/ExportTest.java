/*
 * Robolectric tests of the favourites export screen, which shares the favourites as plain text and
 * as a zip of a text file plus the photo notes. Native graphics mode lets BitmapFactory report
 * real pixel sizes, so the zip's pictures can be measured. AppHarness.inlineTasks is static, so it
 * is switched on before each test and off after each test to keep it out of other test classes.
 * zipEntries reads back whatever the zip share button sent, by way of the chooser intent that the
 * activity started.
 */
package apptest.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import apptest.AppHarness;
import apptest.Camera;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.FavouritesExportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

  @Before
  public void inline() {
    // decoding images off the main thread aborts the JVM under native graphics here
    AppHarness.inlineTasks = true;
  }

  @After
  public void reset() {
    // Without this reset, later tests in the same JVM would still run their tasks inline.
    AppHarness.inlineTasks = false;
  }

  @Test
  public void favouritesAreSharedAsTextAndAsZipWithDownscaledPhotos() throws Exception {
    // The camera must be installed before any picture note is requested.
    Camera.install();
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://companies?id=F1");
    // Tapping the title makes F1 a favourite, so the text export has an exhibitor to list.
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    Fav.menu(activity, R.id.default_menu_add_note);
    ((EditText) activity.findViewById(R.id.notes_text_note_edit)).setText("Halle A zuerst");
    Fav.menu(activity, R.id.default_menu_save_note);
    Fav.menu(activity, R.id.default_menu_picture_note);
    // A 1600x1200 picture, large enough (over 1 MB) for the downscale choices to appear.
    Camera.takePicture(activity, 1600, 1200);

    // the favourites page links to the export
    Fav.favouritesTab(activity);
    AppHarness.clickLink(activity, "eyeguidecf://favexport");
    AppHarness.shown(activity, FavouritesExportFragment.class);

    activity.findViewById(R.id.fragment_favourites_export_share_text_button).performClick();
    // The started activity is a chooser; the share intent itself travels in its EXTRA_INTENT.
    Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", text.getType());
    // The heading, then each favourite as "- name", then its note indented by two spaces.
    assertEquals("Exhibitors\n- Alpha Maschinenbau GmbH\n  Halle A zuerst\n", text.getStringExtra(Intent.EXTRA_TEXT));

    // the photo is over 1 MB: the sizes are offered, and the smallest is a quarter of each side
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_favourites_export_downscale_container).getVisibility());
    // The small size is a quarter of each side: 1600x1200 becomes 400x300.
    activity.findViewById(R.id.fragment_favourites_export_downscale_small).performClick();
    activity.findViewById(R.id.fragment_favourites_export_share_zip_button).performClick();
    AppHarness.idle();
    // The text entry is not an image, so its bounds stay -1x-1.
    assertEquals(List.of("favourites.txt -1x-1", "dbf_1001.jpg 400x300"), zipEntries(activity));
  }

  @Test
  public void nothingIsSharedWithoutFavouritesAndSmallPhotosStayAsTheyAre() throws Exception {
    Camera.install();
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://favexport");
    // With no favourites, both buttons give the no-data toast and start nothing.
    for (int button : new int[] {R.id.fragment_favourites_export_share_text_button,
        R.id.fragment_favourites_export_share_zip_button}) {
      activity.findViewById(button).performClick();
      AppHarness.idle();
      assertEquals(activity.getString(R.string.favourites_export_no_data), ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(activity).getNextStartedActivity());
    }

    AppHarness.open(activity, "eyeguidecf://products?id=PR1");
    Fav.menu(activity, R.id.default_menu_picture_note);
    // 160x120 is small enough that no downscale choice is shown and the picture goes into the zip
    // at its own size.
    Camera.takePicture(activity, 160, 120);
    AppHarness.open(activity, "eyeguidecf://favexport");
    assertEquals(View.GONE, activity.findViewById(R.id.fragment_favourites_export_downscale_container).getVisibility());
    activity.findViewById(R.id.fragment_favourites_export_share_zip_button).performClick();
    AppHarness.idle();
    assertEquals(List.of("favourites.txt -1x-1", "dbp_X200.jpg 160x120"), zipEntries(activity));
  }

  /** The entries of the shared zip: name (without its time) and picture size. */
  private static List<String> zipEntries(EgcfFragmentActivity activity) throws Exception {
    Intent zip = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    List<String> entries = new ArrayList<>();
    try (ZipInputStream in = new ZipInputStream(
        activity.getContentResolver().openInputStream((Uri) zip.getParcelableExtra(Intent.EXTRA_STREAM)))) {
      // getNextEntry moves to the next entry; readAllBytes then reads only that entry's data.
      for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
        byte[] bytes = in.readAllBytes();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which gives the width and height without building a bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        // Strips the "_digits" before the dot, so "dbf_1001_12345.jpg" becomes "dbf_1001.jpg"; the
        // regex cannot match "_1001_", because no dot follows it.
        entries.add(e.getName().replaceAll("_\\d+\\.", ".") + " " + bounds.outWidth + "x" + bounds.outHeight);
      }
    }
    return entries;
  }
}
