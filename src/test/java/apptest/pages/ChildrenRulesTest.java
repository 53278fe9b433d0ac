/*
 * Robolectric tests of the age text on a child's row and of the calendar export from the
 * examinations page. The age test compares getAgeText for birthdays a set number of days back. The
 * export test saves one child, opens the examinations link and runs the add-reminder menu three
 * times. Each run goes through the question, the permission request and then the calendar
 * provider.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;

import apptest.AppHarness;
import apptest.CalendarStandIn;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.db.ChildManager;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The age a child's row shows, and the ways the export of examinations can end. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenRulesTest {

  /**
   * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Returns the age text of a child born this many days ago plus one more minute, so the span lies
   * just past the day boundary rather than on it. A negative count puts the birthday in the
   * future.
   */
  private static String ageAfter(long days) {
    Child child = new Child();
    child.setBirthday(System.currentTimeMillis() - days * DAY - 60_000);
    return child.getAgeText();
  }

  @Test
  public void ageInDaysMonthsAndYears() {
    // The unit changes with the span: 29 days still shows as days, 45 as one month, 362 as eleven
    // months and 400 as one year.
    assertEquals(List.of("0 days", "1 day", "29 days", "1 month", "6 months", "11 months", "1 year", "2 years"),
        Arrays.asList(ageAfter(0), ageAfter(1), ageAfter(29), ageAfter(45), ageAfter(200), ageAfter(362),
            ageAfter(400), ageAfter(800)));
    // Three days ahead minus a minute is still in the future.
    assertEquals("not born yet", ageAfter(-3));
  }

  @Test
  public void calendarExportAsksForThePermissionAndNeedsACalendar() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    Child child = new Child();
    child.resetToDefaults();
    child.generateId();
    child.setName("Mia");
    // The child was born a day ago, and the first exported event is U2, so U1 already counts as
    // past.
    child.setBirthday(System.currentTimeMillis() - DAY);
    ChildManager.createChild(child);
    AppHarness.open(activity, "eyeguidecf://examinations?title=Vorsorge");

    // asked for the calendar first; allowed, but the device has no calendar
    Ui.menu(activity, R.id.custom_menu_add_reminder);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    // The positive answer led to a request for both calendar permissions. The grant is given to
    // the application and passed back through onRequestPermissionsResult.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(List.of(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
        Arrays.asList(request.requestedPermissions));
    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    AppHarness.idle();
    // No calendar provider is registered yet, so the granted export ends with the no-calendar
    // toast.
    assertEquals(activity.getString(R.string.examination_no_calendar), ShadowToast.getTextOfLatestToast());

    // refused: nothing is written
    Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
    Ui.menu(activity, R.id.custom_menu_add_reminder);
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    // The negative answer writes no event even though a calendar now exists.
    assertEquals(0, CalendarStandIn.events.size());

    // with a calendar, the upcoming ones are written
    Ui.menu(activity, R.id.custom_menu_add_reminder);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.examinations_added_to_calendar), ShadowToast.getTextOfLatestToast());
    assertEquals("U2 Mia", CalendarStandIn.events.get(0).getAsString(CalendarContract.Events.TITLE));
  }
}
