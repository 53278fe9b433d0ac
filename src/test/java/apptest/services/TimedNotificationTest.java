/*
 * Robolectric tests of the app's scheduled alarms. Each test finds a pending alarm by its trigger
 * through Svc, checks when it fires, fires it, and follows the notification's content intent back
 * into the app. The reminder tests share favouriteTalk, which starts the app on a talk and marks
 * it as a favourite so that a reminder alarm is set. The boot test lets a broadcast alone start
 * the process. The locale test turns System.exit into an exception so that it can observe the
 * exit. SvcTest gives each test a new process and closes the app afterwards.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.content.SimpleBroadCastReceiver;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class TimedNotificationTest extends SvcTest {

  @Test
  public void aTimedNotificationOfPushPlistIsShownWhenDue() {
    AppHarness.start(null);
    AppSettings.setPushNotificationsEnabled(true);

    ScheduledAlarm alarm = Svc.alarm(Svc.TRIGGER_NOTIFICATION);
    // This compares epoch millis of a fixed UTC instant, so the result does not depend on the
    // machine's time zone. The reminder checks below use millis, which reads local time instead.
    assertEquals(Instant.parse("2030-05-13T07:00:00Z").toEpochMilli(), alarm.triggerAtTime);
    Notification notification = Svc.fire(alarm);
    assertEquals("Die Messe öffnet in einer Stunde.", notification.extras.getString(Notification.EXTRA_TEXT));
    // Delivering the saved intent of the content PendingIntent acts like a tap on the
    // notification. The screen text must then name the page path.
    EgcfFragmentActivity activity = AppHarness.deliver(shadowOf(notification.contentIntent).getSavedIntent());
    assertTrue(AppHarness.screenText(activity), AppHarness.screenText(activity).contains("/de/index.html"));
  }

  @Test
  public void aFavouriteTalkRemindsBeforeItStarts() {
    EgcfFragmentActivity activity = favouriteTalk();
    ScheduledAlarm alarm = Svc.alarm(Svc.TRIGGER_REMINDER);
    // The reminder is expected at 09:45 local time, 15 minutes before the talk. That matches the
    // default delay that the settings test reads from the button.
    assertEquals(millis("2030-05-13 09:45"), alarm.triggerAtTime);

    Notification notification = Svc.fire(alarm);
    assertEquals("Automatisierung heute", notification.extras.getString(Notification.EXTRA_TEXT));
    // Another page is opened first, so the notification tap has to bring the talk details back
    // rather than find them still on screen.
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");
    AppHarness.deliver(shadowOf(notification.contentIntent).getSavedIntent());
    assertTrue(AppHarness.visibleFragments(activity).stream().anyMatch(f -> f instanceof TalkDetailsFragment));
  }

  @Test
  public void theReminderSettingsDialogMovesTheReminders() {
    EgcfFragmentActivity activity = favouriteTalk();
    AppHarness.open(activity, "eyeguidecf://settings?settingsPage=fav");
    Button delayButton = activity.findViewById(R.id.page_settings_favourites_reminders_delay_button);
    assertEquals("15 minutes before", delayButton.getText().toString());
    delayButton.performClick();
    AppHarness.idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    ((WheelView) dialog.findViewById(R.id.dialog_reminder_settings_reminders_type_wheel)).setCurrentItem(2);
    WheelView delay = dialog.findViewById(R.id.dialog_reminder_settings_reminders_delay_wheel);
    assertEquals(24, delay.getViewAdapter().getItemsCount());
    delay.setCurrentItem(1);
    dialog.findViewById(R.id.dialog_reminder_settings_reminders_save).performClick();
    AppHarness.idle();

    assertEquals("2 hours before", delayButton.getText().toString());
    // Moving the delay from 15 minutes to 2 hours moves the alarm from 09:45 to 08:00, which is
    // 105 minutes earlier, for a talk at 10:00.
    assertEquals(millis("2030-05-13 08:00"), Svc.alarm(Svc.TRIGGER_REMINDER).triggerAtTime);
  }

  @Test
  @SuppressWarnings("removal")
  public void afterABootTheAlarmsAreSetAgainAndALocaleChangeEndsTheApp() throws Exception {
    // a device that has just booted: the app's process starts for the broadcast alone
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // This polls at most 400 times with 25 ms sleeps, so about 10 seconds. Each round runs the
    // main looper, and the sleep gives time to work done off it. The loop stops as soon as a
    // notification alarm exists.
    for (int i = 0; i < 400 && Svc.alarms(Svc.TRIGGER_NOTIFICATION).isEmpty(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(25);
    }
    assertEquals(Instant.parse("2030-05-13T07:00:00Z").toEpochMilli(),
        Svc.alarm(Svc.TRIGGER_NOTIFICATION).triggerAtTime);

    // The current manager is kept so the finally block can put it back.
    SecurityManager system = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      // The empty check lets every other permission pass, including the setSecurityManager call in
      // the finally block.
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        // An exit becomes an exception that carries its status, so the test thread survives and
        // can read the status.
        throw new SecurityException("exit " + status);
      }
    });
    try {
      new SimpleBroadCastReceiver().onReceive(RuntimeEnvironment.getApplication(),
          new Intent(Intent.ACTION_LOCALE_CHANGED));
      fail("the app goes on with the old language");
    } catch (SecurityException e) {
      // Only an exit with status 0 passes.
      assertEquals("exit 0", e.getMessage());
    } finally {
      System.setSecurityManager(system);
    }
  }

  /** Opens the talk V1 (it can remind) from an app link and makes it a favourite. */
  private static EgcfFragmentActivity favouriteTalk() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    activity.findViewById(R.id.talk_details_title).performClick();
    AppHarness.idle();
    // A question may follow the tap; it is declined only when one is shown.
    if (AppHarness.question() != null) {
      AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    }
    return activity;
  }

  private static long millis(String localTime) {
    // For example, "… 09:45" becomes "…T09:45", which is read as local time in the system default
    // zone and turned into epoch millis.
    return LocalDateTime.parse(localTime.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
