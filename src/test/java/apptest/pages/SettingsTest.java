/*
 * Exercises the settings screen reached from the drawer menu and the image viewer reached from the
 * Info page. The settings test changes each control and reads the value back from the store it
 * writes to: AppSettings, the app's preferences or AppContext. It covers both pager pages and the
 * reminder dialog, whose two wheels choose the kind of delay and its amount. The image test checks
 * that a wide picture keeps its proportions and is scaled through a matrix to fill the view.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.ImageFragment;
import de.teldatix.android.eyeguidecf.settings.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

/** The settings screen from the drawer menu, and the image viewer of the Info page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Test
  public void imageViewerShowsThePictureFilled() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.familie_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://image?path=anfahrt.png");
    assertTrue(Ui.shown(activity) instanceof ImageFragment);
    ImageView image = activity.findViewById(R.id.fragment_image_imageview);
    // the 600 x 400 picture, scaled to fill the view
    assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    // 600 / 400 gives 1.5, compared within 0.01, so the picture keeps its proportions.
    assertEquals(1.5, (double) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight(), 0.01);
    // The picture is at least as wide as the view.
    assertTrue(image.getDrawable().getIntrinsicWidth() >= image.getWidth());
  }

  @Test
  public void settingsOfBothPagesAreKept() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    WebView menu = ((de.teldatix.android.eyeguidecf.fragments.MainFragment)
        AppHarness.fragmentIn(activity, R.id.left_drawer)).getView().findViewById(R.id.web_fragment_webview);
    // The drawer's menu is a WebView, so the link is handed straight to its WebViewClient, as a
    // tap on the menu page would be.
    shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "eyeguidecf://settings?title=Einstellungen");
    AppHarness.idle();
    assertTrue(Ui.shown(activity) instanceof SettingsFragment);
    ViewPager pager = activity.findViewById(R.id.fragment_settings_pager);
    // Two pages: the common one and the favourites one.
    assertEquals(2, pager.getAdapter().getCount());

    // common page: push, analytics, update interval
    CompoundButton push = activity.findViewById(R.id.page_settings_common_push_switch);
    // The current state is read first, so the check holds whatever the default is.
    boolean pushOn = push.isChecked();
    push.performClick();
    assertEquals(!pushOn, AppSettings.isPushNotificationsEnabled());
    CompoundButton analytics = activity.findViewById(R.id.page_settings_common_ga_switch);
    // The analytics switch is checked through its parent row, which must be visible.
    assertEquals(View.VISIBLE, ((View) analytics.getParent()).getVisibility());
    analytics.setChecked(true);
    assertTrue(EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("googleAnalyticsEnabled", false));
    Spinner interval = activity.findViewById(R.id.page_settings_common_update_spinner);
    // Index 1 of the interval spinner is stored as DAILY; the looper is idled before the
    // preference is read so that the selection has reached the spinner's listener.
    interval.setSelection(1);
    AppHarness.idle();
    assertEquals("DAILY", EyeGuideCFApp.getInstance().getStringPref("listUpdateInterval"));

    // favourites page: sort order of a list, reminders and their delay
    pager.setCurrentItem(1);
    AppHarness.idle();
    activity.findViewById(R.id.page_settings_favourites_exhibitors_sort_manual).performClick();
    // The manual sort order of the exhibitors list is stored against the Firm class.
    assertEquals(SortOrder.MANUAL, AppContext.getInstance().getSortOrder(Firm.class));
    CompoundButton reminders = activity.findViewById(R.id.page_settings_favourites_reminders_toggle);
    reminders.setChecked(true);
    assertTrue(AppContext.getInstance().isReminderEnabled());
    Button delay = activity.findViewById(R.id.page_settings_favourites_reminders_delay_button);
    delay.performClick();
    AppHarness.idle();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    ((WheelView) dialog.findViewById(R.id.dialog_reminder_settings_reminders_type_wheel)).setCurrentItem(2);
    ((WheelView) dialog.findViewById(R.id.dialog_reminder_settings_reminders_delay_wheel)).setCurrentItem(1);
    // With the type wheel at index 2 and the delay wheel at index 1, saving stores a delay of 2
    // and labels the button "2 hours before", so index 1 of the delay wheel stands for a delay of
    // 2.
    dialog.findViewById(R.id.dialog_reminder_settings_reminders_save).performClick();
    AppHarness.idle();
    // Saving also closes the dialog.
    assertFalse(dialog.isShowing());
    assertEquals(2, AppContext.getInstance().getReminderDelay());
    assertEquals("2 hours before", delay.getText().toString());
  }
}
