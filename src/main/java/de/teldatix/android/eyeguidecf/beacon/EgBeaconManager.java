/*
 * Runs beacon scanning during a configured event window and turns detections into notifications.
 * init creates the single instance and loads the mapping into ConfigNode trees keyed by lowercased
 * UUID. If the event is not active, it schedules a start alarm and stops; otherwise it binds to
 * the AltBeacon service, starts it and schedules a stop alarm. After the service connects, each
 * non-empty ranging result goes to a ClearanceCallback, which calls back findConfigsFor,
 * collectActions and processActions once content is initialized. Trigger timestamps live in the
 * beacon_conf preferences and once flags in the app's string preferences.
 */
package de.teldatix.android.eyeguidecf.beacon;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.SimpleBroadCastReceiver;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.NotificationFactory;
import de.teldatix.android.eyeguidecf.util.StringEntry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.service.BeaconService;

public final class EgBeaconManager implements MonitorNotifier, RangeNotifier, BeaconConsumer {

    /**
     * Single shared instance, set by init and cleared by stop, so calling init after stop builds a
     * fresh manager.
     */
    private static EgBeaconManager instance;

    /**
     * Pairs an action with the node it was defined on, because that node's path forms the action's
     * trigger key.
     */
    private static final class ActionEntry extends AbstractMap.SimpleEntry<ConfigNode, BeaconAction> {
        public ActionEntry(ConfigNode key, BeaconAction value) {
            super(key, value);
        }

        public BeaconAction getAction() {
            return getValue();
        }

        public ConfigNode getConfig() {
            return getKey();
        }
    }

    /**
     * Wipes every stored last-trigger timestamp, so actions in their windows are no longer held
     * back by the timeout.
     */
    public static void clearPreferences() {
        SharedPreferences settings = EyeGuideCFApp.getInstance().getSharedPreferences("beacon_conf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    private final BeaconManager beaconManager;
    private final EgBeaconParser beaconListener;
    final NotificationManager notificationManager;
    /**
     * A region with all identifiers null matches every beacon; filtering happens afterwards
     * against the config mapping.
     */
    private final Region region = new Region("EGCFBeaconRegion", null, null, null);
    private Intent serviceIntent;
    final Context context;
    private boolean started = false;
    private Map<String, ConfigNode> configs;
    /**
     * Millisecond time of the last demo notification; 0 lets the first demo fire at once.
     */
    private long lastDemoTime = 0l;

    private EgBeaconManager(Context context) {
        this.context = context;
        this.beaconManager = BeaconManager.getInstanceForApplication(context);
        BeaconManager.setDistanceModelUpdateUrl((String) null);
        this.beaconListener = new EgBeaconParser();
        this.beaconManager.getBeaconParsers().add(this.beaconListener);

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // reset on app startup
        this.lastDemoTime = 0;

        loadConfigs();
    }

    /**
     * Reads "timeout" from the beacon config as any Number, truncated to int; a missing value
     * gives 5000. Any exception while reading, for example a non-numeric value, is logged and also
     * gives 5000.
     */
    private int getTimeout() {
        try {
            Number param = (Number) EyeGuideCFApp.getInstance().getBeaconConfig().get("timeout");
            return param != null ? param.intValue() : 5000;
        } catch (Exception e) {
            AppLogger.logErrorFor(EgBeaconManager.class, e);
            return 5 * 1000;
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onBeaconServiceConnect() {
        // Marks the manager started so setBackgroundScanning can act, then registers this object
        // for both callbacks. Scanning is set to 1.1 s scans separated by 10 s in the foreground
        // and 20 s in the background, starting in foreground mode.
        started = true;
        this.beaconManager.addRangeNotifier(this);
        this.beaconManager.addMonitorNotifier(this);
        this.beaconManager.setForegroundScanPeriod(1100L);
        this.beaconManager.setBackgroundScanPeriod(1100L);
        this.beaconManager.setForegroundBetweenScanPeriod(10000L);
        this.beaconManager.setBackgroundBetweenScanPeriod(20000L);
        this.beaconManager.setBackgroundMode(false);

        // A RemoteException from the scanning service is only logged; started stays true.
        try {
            this.beaconManager.startRangingBeaconsInRegion(region);
            this.beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            AppLogger.logException(e);
        }
    }

    private static Date getEventStartDate() {
        return (Date) EyeGuideCFApp.getInstance().getBeaconConfig().get("eventStartDate");
    }

    private static Date getEventEndDate() {
        return (Date) EyeGuideCFApp.getInstance().getBeaconConfig().get("eventEndDate");
    }

    /**
     * False when no beacon config exists; otherwise the window is open-ended on any side whose
     * event date is missing.
     */
    public static boolean isEventActive() {
        if (EyeGuideCFApp.getInstance().getBeaconConfig() != null)
            return isNowBetween(getEventStartDate(), getEventEndDate());
        return false;
    }

    public static boolean isEventActiveOrYesterday() {
        if (EyeGuideCFApp.getInstance().getBeaconConfig() != null) {
            Date startDate = getEventStartDate();
            // Moves the window start back one day (86,400,000 ms) so the day before the event also
            // counts.
            Date startDateMinusOne = startDate == null ? null : new Date(startDate.getTime() - TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            return isNowBetween(startDateMinusOne, getEventEndDate());
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void loadConfigs() {
        configs = new HashMap<>();

        // Top-level keys are lowercased for the UUID lookup. A null beacon config would throw
        // here, but init checks isConfigured before constructing.
        Map<String, Object> mapping = (Map<String, Object>) EyeGuideCFApp.getInstance().getBeaconConfig().get("mapping");

        if (mapping != null) {
            for (Map.Entry<String, Object> o : mapping.entrySet()) {
                configs.put(o.getKey().toLowerCase(), new ConfigNode(o.getKey(), (Map<String, Object>) o.getValue()));
            }
        }
    }

    private static boolean isNowBetween(Date from, Date to) {
        long now = System.currentTimeMillis();
        // Null bounds are open and both bounds are inclusive; for example, from null and to an
        // hour ahead gives true now.
        long cmp1 = (from == null ? Long.MIN_VALUE : from.getTime());
        long cmp2 = (to == null ? Long.MAX_VALUE : to.getTime());

        return now >= cmp1 && now <= cmp2;
    }

    /**
     * Returns the most specific nodes first. For major 12 and minor 3: children matching "12_3",
     * then those matching "12", then the UUID node itself. Returns null when the UUID has no
     * mapping.
     */
    List<ConfigNode> findConfigsFor(EgBeacon egbeacon) {
        ConfigNode basicNode = this.configs.get(egbeacon.getUuid());
        if (basicNode != null) {
            List<ConfigNode> ret = new ArrayList<>();
            List<ConfigNode> onMajorMinor = basicNode.findChildren(egbeacon.getMajor() + "_" + egbeacon.getMinor());
            if (onMajorMinor != null) {
                ret.addAll(onMajorMinor);
            }

            List<ConfigNode> onMajor = basicNode.findChildren(Integer.toString(egbeacon.getMajor()));
            if (onMajor != null) {
                ret.addAll(onMajor);
            }

            ret.add(basicNode); // UUID node

            return ret;
        }
        return null;
    }

    /**
     * Stores the current time under the action key; shouldTrigger compares against it to enforce
     * the timeout.
     */
    public void recordTrigger(String key) {
        SharedPreferences conf = EyeGuideCFApp.getInstance().getSharedPreferences("beacon_conf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = conf.edit();

        Date now = new Date();
        editor.putLong(key, now.getTime());
        editor.apply();
    }

    private Date getLastTrigger(String key) {
        SharedPreferences conf = EyeGuideCFApp.getInstance().getSharedPreferences("beacon_conf", Context.MODE_PRIVATE);
        // A missing or non-positive stored value means the action never triggered.
        long time = conf.getLong(key, -1);
        if (time > 0)
            return new Date(time);

        return null;
    }

    /**
     * An action fires only if it is not a once action already marked, now lies in its window, and
     * interests match. It must also either never have fired or have a gap in whole seconds since
     * its last firing that exceeds the timeout value. For example, with timeout 5000, a firing
     * 4000 seconds ago blocks it.
     */
    private boolean shouldTrigger(final ConfigNode confignode, BeaconAction action) {
        String key = action.buildKey(confignode);

        if (action.isOnce()) {
            // if we have unlimited trigger, don't fire anymore.
            if (EyeGuideCFApp.getInstance().getStringPrefOrDefault(key, "false").equals("true")) {
                return false;
            }
        }

        if (isNowBetween(action.getStart(), action.getEnd()) && action.hasInterests()) {
            Date lastTrigger = getLastTrigger(key);
            // if triggered then check if the interval has passed
            if (lastTrigger != null) {
                Date now = new Date();
                long diff = (now.getTime() - lastTrigger.getTime()) / 1000l;
                if (diff > getTimeout()) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks from the given node up to the root, adding each action whose date window includes now,
     * so actions of deeper nodes come before those of their ancestors.
     */
    List<ActionEntry> collectActions(ConfigNode leaf) {
        ArrayList<ActionEntry> retList = new ArrayList<>();
        while (leaf != null) {
            if (leaf.hasActions()) {
                for (final BeaconAction action : leaf.getActions()) {
                    if (isNowBetween(action.getStart(), action.getEnd())) {
                        retList.add(new ActionEntry(leaf, action));
                    }
                }
            }

            leaf = leaf.getParent();
        }

        return retList;
    }

    private void showNotification(ActionEntry entry, String id) {
        // The delay goes to the factory and also picks the delivery path: a nonzero delay goes
        // through SimpleBroadCastReceiver's scheduler, while zero posts at once.
        Notification n = NotificationFactory.createNotification(null, entry.getAction().getText(), entry.getAction().getUrl(), new StringEntry[] { new StringEntry("beaconActionId", id) }, "beacon", entry.getAction().getTriggerDelay());
        if (entry.getAction().getTriggerDelay() != 0) {
            SimpleBroadCastReceiver.scheduleNotification(n, entry.getAction().getTriggerDelay());
        } else {
            notificationManager.notify(new Object().hashCode(), n);
        }
    }

    @Override
    public void didDetermineStateForRegion(int startstop, Region region) {
        // startsop ignore

    }

    @Override
    public void didEnterRegion(Region region) {
        // ignore
    }

    @Override
    public void didExitRegion(Region region) {
        // ignore
    }

    /**
     * Uppercased UUID plus major and minor, used only as the analytics region label.
     */
    String buildRegionKey(EgBeacon egbeacon) {
        return egbeacon.getUuid().toUpperCase() + "_" + egbeacon.getMajor() + "_" + egbeacon.getMinor();
    }

    void processActions(
            List<ActionEntry> actions, EgBeacon egbeacon) {
        for (ActionEntry action : actions) {
            if (shouldTrigger(action.getConfig(), action.getAction())) {
                final String key = action.getAction().buildKey(action.getConfig());
                final String id = action.getAction().getId();

                // The action's own id is preferred for the notification and analytics; otherwise
                // the trigger key is used.
                String notificationId = (TextUtils.isEmpty(id) ? key : id);

                // Trigger time and the once flag are stored even when push notifications are
                // disabled, so a suppressed action still uses up its timeout and its single
                // firing.
                this.recordTrigger(key);

                if (AppSettings.isPushNotificationsEnabled()) {
                    this.showNotification(action, notificationId);
                    AnalyticsTracker.getInstance().trackBeaconView(notificationId, buildRegionKey(egbeacon));
                }

                if (action.getAction().isOnce()) {
                    EyeGuideCFApp.getInstance().putStringPref(key, "true");
                }
            }
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // unbind service
        this.context.unbindService(conn);
    }

    @Override
    public boolean bindService(Intent serviceIntent, ServiceConnection conn, int flags) {
        return this.context.bindService(serviceIntent, conn, flags);
    }

    private static boolean isConfigured() {
        if (EyeGuideCFApp.getInstance().getBeaconConfig() == null) {
            AppLogger.logWarning("Beacon config is null");
            return false;
        }

        return true;
    }

    /**
     * Returns false without a config or when the event is not active. When an instance already
     * exists, it returns true without rechecking the event window.
     */
    public static boolean init(Context context) {
        if (!isConfigured()) {
            return false;
        }

        if (instance == null) {
            instance = new EgBeaconManager(context);

            if (!EgBeaconManager.isEventActive()) {
                // schedule a start alarm if the event has not begun yet
                if (getEventStartDate() != null && System.currentTimeMillis() < getEventStartDate().getTime()) {
                    instance.scheduleStartAlarm();
                }
                // make sure we turn it off
                stop();
                return false;
            }

            // Binding leads to onBeaconServiceConnect, which begins ranging; the library's logging
            // is routed into the app logger.
            instance.beaconManager.bind((BeaconConsumer) instance);
            LogManager.setLogger(AppLogger.getInstance());
            try {
                if (instance.serviceIntent == null) {
                    instance.serviceIntent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), BeaconService.class);
                    EyeGuideCFApp.getInstance().getApplicationContext().startService(instance.serviceIntent);
                }
            } catch (Exception e) {
                // Any failure starting the service tears the instance down again and reports
                // false.
                e.printStackTrace();
                stop();
                return false;
            }

            instance.scheduleEndAlarm();
        }
        return true;
    }

    /**
     * Has no effect until the service has connected.
     */
    public static void setBackgroundScanning(boolean enabled) {
        if (instance != null && instance.isStarted()) {
            instance.beaconManager.setBackgroundMode(enabled);
        }
    }

    /**
     * Undoes init: detaches the parser and callbacks, unbinds, stops the service if it was
     * started, and drops the instance.
     */
    public static void stop() {
        if (instance != null) {
            instance.beaconManager.getBeaconParsers().remove(instance.beaconListener);
            instance.beaconManager.removeRangeNotifier(instance);
            instance.beaconManager.removeMonitorNotifier(instance);
            instance.beaconManager.unbind((BeaconConsumer) instance);

            if (instance.serviceIntent != null) {
                EyeGuideCFApp.getInstance().getApplicationContext().stopService(instance.serviceIntent);
                instance.serviceIntent = null;
            }

            instance = null;
        }
    }

    private void scheduleStartAlarm() {
        Context context = EyeGuideCFApp.getInstance().getApplicationContext();
        Intent i = new Intent(context, SimpleBroadCastReceiver.class);
        i.setAction(SimpleBroadCastReceiver.startBeaconAction);
        // Start and end alarms share request code 0 but differ in intent action, so they do not
        // replace each other. FLAG_UPDATE_CURRENT makes a repeated call replace the same pending
        // alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager tm = (AlarmManager) EyeGuideCFApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        // Only reached after init has checked that the start date is non-null and still ahead.
        c.setTime(EgBeaconManager.getEventStartDate());
        try {
            tm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        } catch (Exception e) {
            AppLogger.logThrowable("failed to start ACTION_START_BEACON alarm", e);
        }
    }

    private void scheduleEndAlarm() {
        if (EgBeaconManager.getEventEndDate() == null) {
            return;
        }
        Context context = EyeGuideCFApp.getInstance().getApplicationContext();
        Intent i = new Intent(context, SimpleBroadCastReceiver.class);
        i.setAction(SimpleBroadCastReceiver.stopBeaconAction);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager tm = (AlarmManager) EyeGuideCFApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.setTime(EgBeaconManager.getEventEndDate());
        tm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
    }


    /**
     * With "demo" enabled, returns true at most once per 60 seconds and records the time, so the
     * call that returns true starts the next interval.
     */
    final boolean shouldRunDemo() {
        boolean doDemo = (boolean) EyeGuideCFApp.getInstance().getBeaconConfig().getWithDefault("demo", Boolean.FALSE);
        if (doDemo) {
            if ((System.currentTimeMillis() - lastDemoTime) >= 60000) {
                lastDemoTime = System.currentTimeMillis();
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Posts one notification from the first top-level node whose key starts with "demo" and has a
     * child also starting with "demo", picking one of that child's actions at random. Iteration
     * order over the hash maps decides which nodes are found first.
     */
    final void triggerDemo() {
        // simulate a beacon and show a notification.
        for (ConfigNode conf : configs.values()) {
            if (!conf.getKey().startsWith("demo"))
                continue;

            for (ConfigNode confL2 : conf.getChildren().values()) {
                if (!confL2.getKey().startsWith("demo"))
                    continue;

                // random actions
                int index = DateUtils.randomInRange(0, confL2.getActions().length - 1);
                showNotification(new ActionEntry(confL2, confL2.getActions()[index]), "demo");
                return;
            }
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region r) {
        // Empty passes are dropped. Otherwise processing is deferred to a ClearanceCallback that
        // runs when the content manager's initialization completes.
        if (beacons == null || beacons.size() <= 0) {
            return;
        }

        ClearanceCallback clearanceCallback = new ClearanceCallback(this, beacons);
        EyeGuideCFApp.getInstance().getContentManager().addInitListener(clearanceCallback);
    }
}
