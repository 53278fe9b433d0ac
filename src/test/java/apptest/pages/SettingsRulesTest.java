/*
 * Checks that the settings screen shows preferences stored before it opens, and how the image
 * viewer behaves without its picture. The first test writes the update interval, the talks' sort
 * order and the reminder settings straight into the app's stores, then opens the settings link
 * with settingsPage=fav and reads each control. The second test opens the image link once without
 * a path and once with a path to a file that is not there.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen shows what was set before; the image viewer without its picture. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

  @Test
  public void settingsScreenShowsTheStoredChoices() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // The values are stored before the screen opens, so the assertions show what the screen reads
    // as it is built.
    EyeGuideCFApp.getInstance().putStringPref("listUpdateInterval", "WEEKLY");
    AppContext.getInstance().setSortOrder(Talk.class, SortOrder.MANUAL);
    AppContext.getInstance().setRemindersEnabled(true);
    AppContext.getInstance().setReminder(ReminderOffset.HOURS_BEFORE, 1);
    AppHarness.open(activity, "eyeguidecf://settings?settingsPage=fav");

    ViewPager pager = activity.findViewById(R.id.fragment_settings_pager);
    // The settingsPage=fav parameter opens the pager on its second page, index 1.
    assertEquals(1, pager.getCurrentItem());
    // The stored WEEKLY comes out as position 2 of the interval spinner; SettingsTest shows
    // position 1 stored as DAILY.
    assertEquals(2, ((Spinner) activity.findViewById(R.id.page_settings_common_update_spinner)).getSelectedItemPosition());
    assertTrue(((RadioButton) activity.findViewById(R.id.page_settings_favourites_talks_sort_manual)).isChecked());
    assertTrue(((CompoundButton) activity.findViewById(R.id.page_settings_favourites_reminders_toggle)).isChecked());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.page_settings_favourites_reminders_pickercontainer).getVisibility());
    // The offset HOURS_BEFORE with the value 1 is shown in the singular on the delay button.
    assertEquals("1 hour before",
        ((Button) activity.findViewById(R.id.page_settings_favourites_reminders_delay_button)).getText().toString());

    ((CompoundButton) activity.findViewById(R.id.page_settings_favourites_reminders_toggle)).setChecked(false);
    // Turning the reminders off hides the picker container at once, without idling the looper.
    assertEquals(View.GONE, activity.findViewById(R.id.page_settings_favourites_reminders_pickercontainer).getVisibility());
  }

  @Test
  public void imageViewerWithoutItsPictureShowsThePlaceholderOrNothing() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    AppHarness.open(activity, "eyeguidecf://image");
    ImageView placeholder = activity.findViewById(R.id.fragment_image_imageview);
    // Without a path the viewer shows a placeholder whose drawable is square, with equal intrinsic
    // width and height.
    assertEquals(placeholder.getDrawable().getIntrinsicWidth(), placeholder.getDrawable().getIntrinsicHeight());
    AppHarness.open(activity, "eyeguidecf://image?path=fehlt.png");
    // A path to a missing file leaves the image view with no drawable at all, not the placeholder.
    assertNull(((ImageView) activity.findViewById(R.id.fragment_image_imageview)).getDrawable());
  }
}
