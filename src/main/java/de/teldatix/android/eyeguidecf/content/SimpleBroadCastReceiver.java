/*
 * Dispatches system and app broadcasts by action, and schedules delayed notifications that come
 * back to this receiver. scheduleNotification wraps a Notification in an intent with
 * showNotificationAction and sets a wakeup alarm; when the alarm fires, onReceive reads the
 * Notification back and posts it. At boot, content setup waits one minute through a
 * ReceiverRunnable if external files are not yet available. The beacon actions, and Bluetooth
 * switching on, start or stop the BLE service through the app singleton.
 */
package de.teldatix.android.eyeguidecf.content;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Receiver for broadcast intents.
 * 
 * Reacts to boot, shutdown, locale and bluetooth state changes
 * and to the app's own beacon service and notification actions.
 */
public final class SimpleBroadCastReceiver extends BroadcastReceiver {
    
    public static String startBeaconAction = "START_BEACON_SERVICE";
    public static String stopBeaconAction = "STOP_BEACON_SERVICE";
    public static String showNotificationAction = "SHOW_NOTIFICATION_SERVICE";
    private static String notificationExtraKey = "notification";

    /**
     * Each call takes the next request code from a stored counter, so successive pending
     * broadcasts stay distinct and an earlier one is not reused or replaced. delay is in seconds:
     * a delay of 30 sets the alarm 30000 ms of elapsed realtime from now.
     */
    public static void scheduleNotification(Notification notification, int delay) {
        int requestCode = EyeGuideCFApp.getInstance().getIntPref("notification_last_used_code",0);
        requestCode++;
        Intent notificationIntent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), SimpleBroadCastReceiver.class);
        notificationIntent.putExtra(SimpleBroadCastReceiver.notificationExtraKey, notification);
        notificationIntent.setAction(SimpleBroadCastReceiver.showNotificationAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(EyeGuideCFApp.getInstance().getApplicationContext(), requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The counter defaults to 0, so the first call ever uses request code 1.
        EyeGuideCFApp.getInstance().putIntPref("notification_last_used_code", requestCode);

        AlarmManager alarmManager = (AlarmManager) EyeGuideCFApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot, so changing the wall clock does not move the alarm,
        // and the WAKEUP type wakes the device.
        DateUtils.setAlarmCompat(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay * 1000,
                pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent gives a null action, which matches no branch below, so nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            AppLogger.logInfo("-- EGCF Boot init --");
            File documentsDir = EyeGuideCFApp.getInstance().getExternalFilesDir(null);
            // getExternalFilesDir returns null while shared storage is unavailable.
            if(documentsDir==null){
                Handler handler = new Handler();
                // The same receiver, context and intent go to a ReceiverRunnable posted to run one
                // minute later.
                handler.postDelayed(new ReceiverRunnable(this,context,intent), TimeUnit.MINUTES.toMillis(1));
            }
            else {
                DataUpdater contentManager = EyeGuideCFApp.getInstance().getContentManager();
                // No listener is passed, so nothing here reacts when content initialisation
                // finishes.
                contentManager.addInitListener(null);
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            AppLogger.logAtCurrentLevel("-- ACTION_SHUTDOWN received --");
        } else if ("android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            AppLogger.logAtCurrentLevel("-- QUICKBOOT_POWEROFF received --");
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            AppLogger.logInfo("-- locale changed, exiting --");
            // Any locale change ends the whole process.
            System.exit(0);
        }
        else if(startBeaconAction.equals(action)){
            EyeGuideCFApp.getInstance().startBleService();
        }
        else if(stopBeaconAction.equals(action)){
            EyeGuideCFApp.getInstance().stopBleService();
        }
        else if(showNotificationAction.equals(action)) {
            NotificationManager notificationManager = (NotificationManager) EyeGuideCFApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads back the Notification that scheduleNotification stored under the same extra
            // key.
            Notification notification = intent.getParcelableExtra(notificationExtraKey);
            // The hash code of a fresh object serves as the notification id, so a new notification
            // normally does not replace an earlier one.
            notificationManager.notify(new Object().hashCode(), notification);
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
            //only start service if ble beacons service is enabled
            if(EyeGuideCFApp.getInstance().isBleAvailable() && EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("bleServiceEnabled",true)){
                EyeGuideCFApp.getInstance().startBleService();
            }
        }
    }
}
