package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import apptest.AppHarness;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.content.TimedNotificationManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.gcm.ReceiverService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Shared setup of the service tests. */
final class Svc {

  static final String TRIGGER_NOTIFICATION =
      "de.teldatix.android.eyeguidecf.content.TimedNotificationManager.ACTION_TRIGGER_NOTIFICATION";
  static final String TRIGGER_REMINDER =
      "de.teldatix.android.eyeguidecf.content.TimedNotificationManager.ACTION_TRIGGER_REMINDER";

  private Svc() {
  }

  /**
   * A new process of the app ({@link AppHarness#newProcess}), in which Firebase starts as its
   * provider starts it on a device (Robolectric creates no provider of the manifest).
   */
  static void newProcess() {
    AppHarness.newProcess();
    FirebaseApp.clearInstancesForTest();
    Robolectric.setupContentProvider(FirebaseInitProvider.class,
        "de.teldatix.android.eyeguidecf.ewes.firebaseinitprovider");
  }

  /** Drops the singleton of the class (its static field "instance") and returns it. */
  private static Object dropInstance(Class<?> type) {
    try {
      Field field = type.getDeclaredField("instance");
      field.setAccessible(true);
      Object old = field.get(null);
      field.set(null, null);
      return old;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Runs the start until the push opt-in prompt shows (declining the questions before it) and
   * answers it.
   */
  static void answerPushPrompt(StartActivity start, int which) {
    String title = start.getString(R.string.notifications_request_title);
    for (int i = 0; i < 200; i++) {
      Dialog question = AppHarness.question();
      if (question != null) {
        if (AppHarness.describe(question).contains(title)) {
          AppHarness.answer(which);
          return;
        }
        AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
      }
      AppHarness.advance(100);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no push prompt; screen: " + AppHarness.screenText(start));
  }

  /**
   * A push from the messaging service with the given data (key, value, key, value ...); returns
   * the notification it shows, or null.
   */
  static Notification receivePush(String... data) {
    Bundle bundle = new Bundle();
    for (int i = 0; i < data.length; i += 2) {
      bundle.putString(data[i], data[i + 1]);
    }
    return newNotification(() -> Robolectric.setupService(ReceiverService.class)
        .onMessageReceived(new RemoteMessage(bundle)));
  }

  /** Runs the action and returns the notification that it posted, or null. */
  private static Notification newNotification(Runnable action) {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Set<Notification> before = Collections.newSetFromMap(new IdentityHashMap<>());
    before.addAll(shadowOf(manager).getAllNotifications());
    action.run();
    AppHarness.idle();
    Notification posted = null;
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      if (!before.contains(notification)) {
        assertNull("two notifications", posted);
        posted = notification;
      }
    }
    return posted;
  }

  /** The alarms scheduled now whose broadcast has the given action. */
  static List<ScheduledAlarm> alarms(String action) {
    List<ScheduledAlarm> result = new ArrayList<>();
    for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
      if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
        result.add(alarm);
      }
    }
    return result;
  }

  /** The one alarm scheduled now whose broadcast has the given action. */
  static ScheduledAlarm alarm(String action) {
    List<ScheduledAlarm> found = alarms(action);
    assertEquals("alarms " + action, 1, found.size());
    return found.get(0);
  }

  /** Fires the alarm as the system does when it is due; returns the notification shown, or null. */
  static Notification fire(ScheduledAlarm alarm) {
    return newNotification(() -> shadowOf(alarmManager()).fireAlarm(alarm));
  }

  private static AlarmManager alarmManager() {
    return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Adds the keys (plist XML) to the installed config file (a content update would bring such a
   * file) and has the app read its configs again; the ads are picked anew.
   */
  static void configure(String file, String keys) throws Exception {
    File config = StorageManager.INSTANCE.getOrCreateFile(file, false, false);
    String text = StorageManager.INSTANCE.readText(config);
    int end = text.lastIndexOf("</dict>");
    StorageManager.INSTANCE.writeText(config, text.substring(0, end) + keys + text.substring(end), false);
    EyeGuideCFApp.getInstance().loadConfigs();
    dropInstance(AdManager.class);
  }

  /** The name of the image file that the view shows. */
  static String imageFile(View view) {
    Drawable drawable = ((ImageView) view).getDrawable();
    if (!(drawable instanceof BitmapDrawable)) {
      throw new AssertionError("no image: " + drawable);
    }
    return new File(shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromPath()).getName();
  }

  /**
   * Starts the app with a config link (kiosk settings), which applies it and restarts the app,
   * and returns the restarted app.
   */
  static EgcfFragmentActivity startKiosk(String configUri) {
    AppHarness.start(configUri);
    AppHarness.advance(1000);
    Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
    return AppHarness.handOver(AppHarness.launch(null));
  }

  /** Puts a copy of an ad picture of the pack into its ads under another name, as an update would. */
  static void addAd(String from, String to) throws Exception {
    File ads = StorageManager.INSTANCE.getAdsDir();
    Files.copy(new File(ads, from).toPath(), new File(ads, to).toPath());
  }

  /** Replaces the installed config file (as an update would); the app reads its configs again. */
  static void writeConfig(String file, String plist) throws Exception {
    StorageManager.INSTANCE.writeText(StorageManager.INSTANCE.getOrCreateFile(file, false, false), plist, false);
    EyeGuideCFApp.getInstance().loadConfigs();
  }

  /** A plist whose root dict holds the keys (plist XML). */
  static String plist(String keys) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + keys + "</dict></plist>";
  }
}
