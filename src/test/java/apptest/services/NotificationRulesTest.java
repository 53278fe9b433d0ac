/*
 * Timed notifications are read from push.plist, which is rewritten through Svc.writeConfig between
 * stopping and starting TimedNotificationManager. Reminders are read back as alarms whose
 * broadcast action is TRIGGER_REMINDER, and their times are compared with values built in the
 * system's default zone. Pushes go through Svc.receivePush, and Svc.fire sets off a scheduled
 * alarm. Both return the notification posted, or null when none was posted.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.content.TimedNotificationManager;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The rules of the timed notifications, the talk reminders and the pushes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest extends SvcTest {

  @Test
  public void onlyComingNotificationsForTheUsersInterestsAreScheduledAndShownOnlyWithPushOn() throws Exception {
    AppHarness.start(null);
    // Stopping before the config is replaced and starting afterwards makes the manager schedule
    // from the new push.plist.
    TimedNotificationManager.stop();
    // There are four entries. One is in the past and one has no interests. Of the two with
    // interests, only tech matches the Technik interest set next.
    Svc.writeConfig("push.plist", Svc.plist("<key>mapping</key><array>"
        + entry("past", "Vorbei", "2020-01-01T08:00:00Z", "")
        + entry("all", "Für alle", "2030-05-13T08:00:00Z", "")
        + entry("tech", "Technik", "2030-05-13T09:00:00Z", "<string>Technik</string>")
        + entry("fashion", "Mode", "2030-05-13T10:00:00Z", "<string>Mode</string><string>Stoffe</string>")
        + "</array>"));
    AppSettings.setInterests(Set.of("Technik"));
    TimedNotificationManager.start();

    List<String> texts = new ArrayList<>();
    // The past entry and the fashion entry (Mode, Stoffe) get no alarm, leaving Für alle and
    // Technik; the texts are sorted so alarm order does not matter.
    for (ScheduledAlarm alarm : Svc.alarms(Svc.TRIGGER_NOTIFICATION)) {
      texts.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("text"));
    }
    texts.sort(null);
    assertEquals(List.of("Für alle", "Technik"), texts);

    // the push opt-in was declined at the start: the due notification is not shown
    assertNull(Svc.fire(Svc.alarms(Svc.TRIGGER_NOTIFICATION).get(0)));
  }

  @Test
  public void remindersFollowTheOffsetAndEndWithTheFavouriteOrTheSetting() {
    EgcfFragmentActivity activity = AppHarness.start("eyeguidecf://talks?id=V1");
    // Clicking the talk title makes V1 a favourite; the default reminder lands at 09:45, 15
    // minutes before the 10:00 start.
    activity.findViewById(R.id.talk_details_title).performClick();
    AppHarness.idle();
    assertEquals(List.of(millis("2030-05-13T09:45")), reminderTimes());

    // AT_START puts the reminder at the start itself, 10:00, and the delay of 1 does not move it.
    // DAYS_BEFORE with 2 keeps 10:00 and moves the date back two days, to 05-11.
    setReminder(ReminderOffset.AT_START, 1);
    assertEquals(List.of(millis("2030-05-13T10:00")), reminderTimes());
    setReminder(ReminderOffset.DAYS_BEFORE, 2);
    assertEquals(List.of(millis("2030-05-11T10:00")), reminderTimes());

    // Turning reminders off removes the alarm; turning them on again brings it back with the last
    // offset, DAYS_BEFORE 2.
    AppContext.getInstance().setRemindersEnabled(false);
    AppHarness.idle();
    assertEquals(List.of(), reminderTimes());
    AppContext.getInstance().setRemindersEnabled(true);
    AppHarness.idle();
    assertEquals(List.of(millis("2030-05-11T10:00")), reminderTimes());

    // the favourite removed: its reminder goes
    activity.findViewById(R.id.talk_details_title).performClick();
    AppHarness.idle();
    assertEquals(List.of(), reminderTimes());
  }

  @Test
  public void pushesWithoutTextOrWithOtherLinksAndWhilePushIsOff() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    // Push is on here, so the first nulls below come from the message content alone.
    AppSettings.setPushNotificationsEnabled(true);

    // A push with a title but no message posts nothing.
    assertNull(Svc.receivePush("title", "Ohne Text"));

    // a link the app does not handle: the notification opens the start page
    Notification other = Svc.receivePush("message", "Willkommen", "url", "ftp://localhost/plan.pdf");
    // Another page is opened first so that the return to the main menu can be seen.
    AppHarness.open(activity, "eyeguidecf://webview/legende.html");
    // The ftp link is not one the app handles, so the tapped notification leads to the main menu
    // in the left pane.
    AppHarness.deliver(shadowOf(other.contentIntent).getSavedIntent());
    assertTrue(AppHarness.fragmentIn(activity, R.id.left_layout) instanceof MainMenuFragment);

    // a web link opens in the browser
    Notification web = Svc.receivePush("message", "Programm", "url", "http://localhost:8787/pages/programm.html");
    AppHarness.deliver(shadowOf(web.contentIntent).getSavedIntent());
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals("http://localhost:8787/pages/programm.html", browser.getDataString());

    // With push off, neither a plain message nor a chat message posts a notification.
    AppSettings.setPushNotificationsEnabled(false);
    assertNull(Svc.receivePush("message", "Leise"));
    assertNull(Svc.receivePush("type", "chat", "sender_id", "p7", "id", "c2", "title", "Anna", "message", "Hallo"));
  }

  /**
   * Builds one mapping dict of push.plist; an empty interests string leaves out the interests key,
   * making the entry one for all users.
   */
  private static String entry(String id, String text, String date, String interests) {
    return "<dict><key>id</key><string>" + id + "</string><key>text</key><string>" + text
        + "</string><key>date</key><date>" + date + "</date>"
        + (interests.isEmpty() ? "" : "<key>interests</key><array>" + interests + "</array>") + "</dict>";
  }

  /**
   * The harness idles after the change so that the rescheduled alarm is in place before
   * reminderTimes reads it.
   */
  private static void setReminder(ReminderOffset offset, int delay) {
    AppContext.getInstance().setReminder(offset, delay);
    AppHarness.idle();
  }

  private static List<Long> reminderTimes() {
    List<Long> times = new ArrayList<>();
    for (ScheduledAlarm alarm : Svc.alarms(Svc.TRIGGER_REMINDER)) {
      // triggerAtTime is compared with the epoch milliseconds that millis builds.
      times.add(alarm.triggerAtTime);
    }
    return times;
  }

  private static long millis(String localTime) {
    // The time is read as local, so the expected instant follows the machine's zone:
    // 2030-05-13T09:45 in a UTC+2 zone becomes 07:45 UTC.
    return LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
