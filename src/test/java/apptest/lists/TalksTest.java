/*
 * Checks the talk screens on the app's sample talks: the talk list by date with its "What's next"
 * messages, a theme's talks by day, and the theme and favourite calendars. Lists reads and taps
 * list rows. Calendar presses go through press, which turns dp positions into touch events and
 * advances the clock to make a tap or a long press. drawnTexts records the texts the calendar
 * draws. Long presses are checked through the latest toast, and taps by the details screen they
 * open.
 */
package apptest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabWidget;

import androidx.appcompat.widget.Toolbar;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.childform.calendar.FavouritesCalendarFragment;
import de.teldatix.android.eyeguidecf.core.childform.calendar.ThemesCalendarFragment;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalksTest {

  @Test
  public void talksByDateAndWhatsNext() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://talks?title=Vortr%C3%A4ge");
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1", "Werkzeuge im Test", "Elektromobilität",
        "Nutzfahrzeuge der Zukunft"), Lists.titles(activity));
    // Tapping a talk row opens its details screen.
    Lists.tap(activity, "Automatisierung heute");
    AppHarness.shown(activity, TalkDetailsFragment.class);

    // what's next: the first day with talks not over yet; a day; a day without talks
    AppHarness.open(activity, "eyeguidecf://talks?date=upcoming");
    assertEquals(List.of("Automatisierung heute", "Workshop Teil 1", "Werkzeuge im Test"), Lists.titles(activity));
    AppHarness.open(activity, "eyeguidecf://talks?date=2030-05-14");
    assertEquals(List.of("Elektromobilität", "Nutzfahrzeuge der Zukunft"), Lists.titles(activity));
    AppHarness.open(activity, "eyeguidecf://talks?date=2030-05-12");
    // A day with no talks of its own shows a message naming the next day that has talks. A day
    // after the last one says no talks remain.
    assertTrue(AppHarness.visibleTexts(activity).contains("What's next: The next talks start on 5/13/30."));
    AppHarness.open(activity, "eyeguidecf://talks?date=2030-05-15");
    assertTrue(AppHarness.visibleTexts(activity).contains("What's next: There are no more talks."));
  }

  @Test
  public void aThemesTalksWithItsCalendarEntry() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://themestalks?id=T6&expandable=true&title=Programm");
    // The day rows come in the order Dienstag, Montag, which is not date order.
    assertEquals(List.of("Dienstag", "Montag"), Lists.titles(activity));
    Lists.tap(activity, "Montag");
    // The opened day starts with a header row giving its full date.
    assertEquals(List.of("Monday, May 13, 2030", "Automatisierung heute", "Workshop Teil 1", "Werkzeuge im Test"),
        Lists.titles(activity));
    Lists.tap(activity, "Werkzeuge im Test");
    AppHarness.shown(activity, TalkDetailsFragment.class);
    AppHarness.back(activity);
    // Two backs are needed, one from the details screen and one from the day's talks back to the
    // list of days.
    AppHarness.back(activity);
    // a reservable talk whose room changed opens too
    Lists.tap(activity, "Dienstag");
    Lists.tap(activity, "Nutzfahrzeuge der Zukunft");
    AppHarness.shown(activity, TalkDetailsFragment.class);
    assertTrue(AppHarness.visibleTexts(activity).contains("Raum B1 (room changed)"));
    AppHarness.back(activity);
    AppHarness.back(activity);
    // its days all dated: the menu offers the calendar
    Toolbar toolbar = activity.findViewById(R.id.left_toolbar);
    // The call returns true only if the menu handled the calendar item.
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.custom_menu_show_calendar, 0));
    AppHarness.idle();
    AppHarness.shown(activity, ThemesCalendarFragment.class);
  }

  @Test
  public void theThemeCalendarHasATabPerDay() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://calendar?id=T6&title=Programm");
    RadioGroup tabs = activity.findViewById(R.id.fragment_talks_themes_calendar_timeline_group);
    List<String> days = new ArrayList<>();
    for (int i = 0; i < tabs.getChildCount(); i++) {
      days.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
    }
    assertEquals(List.of("Mon 13/5", "Tue 14/5"), days);
    // The first day's tab starts checked.
    assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
    // the day from 10:00: a long press names the talk, a tap opens it
    View calendar = activity.findViewById(R.id.static_ui_element_calendar_view);
    // each column is headed by its timeline's name
    assertTrue(drawnTexts(calendar).contains("Montag"));
    // Positions are in dp and press scales them by the screen density. Point 60, 40 falls on
    // Monday's 10:00 talk, and the long press shows its name and time as a toast.
    press(calendar, 60, 40, true);
    assertEquals("Automatisierung heute\n10:00 AM - 11:00 AM", ShadowToast.getTextOfLatestToast());
    tabs.getChildAt(1).performClick();
    AppHarness.idle();
    // After switching to Tuesday, point 60, 70 hits the 9:30 talk.
    press(calendar, 60, 70, true);
    assertEquals("Elektromobilität\n9:30 AM - 10:30 AM", ShadowToast.getTextOfLatestToast());
    // A short press at the same point opens the talk instead of showing a toast.
    press(calendar, 60, 70, false);
    AppHarness.shown(activity, TalkDetailsFragment.class);
    assertTrue(AppHarness.visibleTexts(activity).contains("Elektromobilität"));
  }

  @Test
  public void theFavouriteTalksCalendar() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // The two talks are marked as favourites before the calendar opens, so it shows them.
    DetailLoaders.loadTalk("V1").toggleFavorite();
    DetailLoaders.loadTalk("V3").toggleFavorite();
    ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
    AppHarness.idle();
    AppHarness.finishPage(activity);
    AppHarness.clickLink(activity, "eyeguidecf://favcalendar?title=Mein%20Kalender");
    AppHarness.shown(activity, FavouritesCalendarFragment.class);
    // a column per day from 9:00: V1 on the 13th at 10:00, V3 on the 14th at 9:30
    View calendar = activity.findViewById(R.id.static_ui_element_calendar_view);
    press(calendar, 60, 100, true);
    assertEquals("Automatisierung heute\n10:00 AM - 11:00 AM", ShadowToast.getTextOfLatestToast());
    press(calendar, 200, 70, true);
    assertEquals("Elektromobilität\n9:30 AM - 10:30 AM", ShadowToast.getTextOfLatestToast());
    press(calendar, 60, 100, false);
    AppHarness.shown(activity, TalkDetailsFragment.class);
    assertTrue(AppHarness.visibleTexts(activity).contains("Automatisierung heute"));
  }

  /** The texts that the calendar draws. */
  static List<String> drawnTexts(View calendar) {
    List<String> texts = new ArrayList<>();
    // createBitmap needs a laid-out view with a non-zero size. Only text drawn through the
    // CharSequence overload of drawText is recorded. Nothing is painted, because the override does
    // not call the overridden method.
    calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        // Only the start to end range of the text is kept.
        texts.add(text.subSequence(start, end).toString());
      }
    });
    return texts;
  }

  /** Taps (or long-presses) the calendar at x, y dp. */
  static void press(View calendar, float x, float y, boolean longPress) {
    // For example, at density 2 a point at 60 dp becomes 120 pixels.
    float density = calendar.getResources().getDisplayMetrics().density;
    // The down and up events share this down time, which marks them as one gesture.
    long down = SystemClock.uptimeMillis();
    calendar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x * density, y * density, 0));
    // Holding for 1000 ms makes the gesture a long press, while 50 ms makes it a tap.
    AppHarness.advance(longPress ? 1000 : 50);
    calendar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
        x * density, y * density, 0));
    // Idling lets the toast or the newly opened screen appear before the caller checks it.
    AppHarness.idle();
  }
}
