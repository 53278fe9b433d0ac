/*
 * Schedules wall-clock alarms for two kinds of local notifications and posts them when the alarms
 * return to this receiver. The first kind are push entries from the push configuration's mapping
 * array; the second are reminders set ahead of talk start dates. One static instance, created by
 * start and cleared by stop, listens to content changes. It also records each talk reminder's
 * request code in the tmn_prefs file, so those alarms can be found and cancelled later.
 * NotificationData converts mapping entries, talks and received intents into one form, and back
 * into the broadcast intent that scheduling and cancelling both rely on.
 */
package de.teldatix.android.eyeguidecf.content;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChangeListener;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.loader.model.talk.TalkQuery;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.NotificationFactory;
import de.teldatix.android.eyeguidecf.util.Preferences;
import de.teldatix.android.eyeguidecf.util.StringEntry;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public final class TimedNotificationManager extends BroadcastReceiver implements ChangeListener {
    /**
     * Shared by every talk-based NotificationData. Each such constructor resets it with setTime
     * before shifting it, so no value carries over from one talk to the next.
     */
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * Set only by the first constructor call; start and stop use it to decide whether to register
     * or tear down.
     */
    private static TimedNotificationManager instance = null;
    /**
     * Holds talkReminder_<talk id> entries mapped to alarm request codes, plus talkNextIndex, the
     * next code to hand out. Stays null for any object that is not the first instance, or when no
     * app object exists.
     */
    private SharedPreferences prefs;

    /**
     * The index extra doubles as the PendingIntent request code. FLAG_CANCEL_CURRENT drops any
     * earlier pending broadcast with the same code and an equal intent, so rescheduling replaces
     * an alarm rather than adding another. An intent without a positive date gets a pending intent
     * but no alarm.
     */
    private void scheduleAlarm(AlarmManager aman, Intent intent) {
        int index = intent.getIntExtra(NotificationData.EXTRA_INDEX, 0);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(EyeGuideCFApp.getInstance().getApplicationContext(), index,
                        intent, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_CANCEL_CURRENT);
        Long date = intent.getLongExtra(NotificationData.EXTRA_DATE, 0L);
        if (date > 0) {
            DateUtils.setAlarmCompat(aman, AlarmManager.RTC_WAKEUP, date, pendingIntent);
        }
    }

    public static void start() {
        // ensureInstance is true only when this call created the instance, so a repeated start
        // neither registers the listener twice nor reschedules.
        if (ensureInstance()) {
            AppContext.getInstance().addListener(instance);
            instance.rescheduleAll();
        }
    }

    public static void stop() {
        // Only when an instance already exists is that instance unregistered, its alarms
        // cancelled, and the instance cleared.
        if (instance == null) return;

        AppContext.getInstance().removeListener(instance);
        instance.cancelAll();
        instance = null;
    }

    private static boolean ensureInstance() {
        if (instance == null) {
            new TimedNotificationManager();
            return true;
        }
        return false;
    }

    public TimedNotificationManager() {
        // Only the first object becomes the instance and gets prefs; objects created later leave
        // both untouched.
        if ((instance == null)) {
            instance = this;
            if (EyeGuideCFApp.getInstance() != null) {
                prefs = EyeGuideCFApp.getInstance().getSharedPreferences("tmn_prefs", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Order matters here. Push mapping intents are collected first. Previously stored reminder
     * alarms are then cancelled and their keys removed. Only after that are fresh talk reminders
     * numbered from 1000 and stored, so old and new request codes never mix in prefs.
     */
    private void rescheduleAll() {
        Preferences pcfg = EyeGuideCFApp.getInstance().getPushConfig();
        ArrayList<Intent> intents = collectMappedIntents(pcfg);
        cancelStoredReminders();
        if (AppContext.getInstance().isReminderEnabled()) {
            collectTalkIntents(intents);
        }

        if (!intents.isEmpty()) {
            AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

            for (Intent i : intents) {
                scheduleAlarm(aman, i);
            }
        }
    }

    /**
     * Cancels push mapping alarms, found again from the current push configuration, and every
     * stored talk reminder; talk reminder keys are removed from prefs along the way.
     */
    private void cancelAll() {
        Preferences pcfg = EyeGuideCFApp.getInstance().getPushConfig();
        ArrayList<Intent> intents = collectMappedIntents(pcfg);
        collectSavedTalkIntents(intents);

        if (!intents.isEmpty()) {
            AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

            for (Intent i : intents) {
                cancelAlarm(aman, i);
            }
        }

    }

    /**
     * Touches talk reminders only; push mapping alarms stay scheduled.
     */
    private void cancelStoredReminders() {
        ArrayList<Intent> intents = new ArrayList<Intent>();
        collectSavedTalkIntents(intents);
        if (!intents.isEmpty()) {
            AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            for (Intent i : intents) {
                cancelAlarm(aman, i);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent gives a null action, which passes neither check below.
        String action = intent != null ? intent.getAction() : null;
        // reminders are shown even when push notifications are disabled
        if (AppSettings.isPushNotificationsEnabled()
                || NotificationData.ACTION_TRIGGER_REMINDER.equals(action)) {
            if (NotificationData.ACTION_TRIGGER_NOTIFICATION.equals(action)
                    || NotificationData.ACTION_TRIGGER_REMINDER.equals(action)) {
                DataUpdater content = EyeGuideCFApp.getInstance().getContentManager();

                // The fired intent goes to a TimedNotificationCallback registered with the content
                // manager instead of being shown here directly.
                content.addInitListener(new TimedNotificationCallback(this, intent));
            }
        }
    }

    /**
     * Rebuilds the data from the fired intent. Only push entries with an id get the
     * EXTRA_TIMED_NOTIFICATION_ID extra and are tracked. The last factory argument is reminder for
     * reminders and push_local otherwise.
     */
    void showNotification(Intent intent) {
        NotificationData nd = new NotificationData(intent);
        StringEntry[] se = null;

        if (!TextUtils.isEmpty(nd.getId()) && !nd.isReminder()) {
            se = new StringEntry[]{new StringEntry(
                    "EXTRA_TIMED_NOTIFICATION_ID", nd.getId())};
        }

        Notification n = NotificationFactory.createNotification(null, nd.getText(), nd.getUri(),
                se, nd.isReminder() ? "reminder" : "push_local");
        NotificationManager nm = (NotificationManager) EyeGuideCFApp
                .getInstance().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A fresh object's hash code serves as the id, so a new notification normally does not
        // replace an earlier one.
        nm.notify(new Object().hashCode(), n);

        // track the push local view if it originates from PUSH and not
        // reminder
        if (!nd.isReminder() && !TextUtils.isEmpty(nd.getId())) {
            AnalyticsTracker.getInstance().trackPushLocalView(nd.getId());
        }
    }

    /**
     * Cancels, rather than schedules, the stored reminder for t. An index above 0 means one was
     * stored; the default -1 means none. The rebuilt intent matches the scheduled one by action,
     * target class and request code, which is what PendingIntent lookup compares; extras are not
     * compared. The key is then removed.
     */
    private void scheduleTalkReminder(Talk t) {
        int index = prefs.getInt("talkReminder_" + t.getId(), -1);
        if (index > 0) {
            NotificationData nd = new NotificationData(t, Integer.valueOf(index));
            AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            cancelAlarm(aman, nd.toIntent());
            prefs.edit().remove("talkReminder_" + t.getId()).apply();
        }
    }

    private ArrayList<Intent> collectTalkIntents(ArrayList<Intent> intents) {
        // Numbering restarts at 1000 on every full collection, which leaves the lower request
        // codes to push mapping entries, since those use their array position.
        prefs.edit().putInt("talkNextIndex", 1000).apply();

        // Each talk whose reminder time is still ahead gets the next code, for example 1000, 1001
        // and 1002 for three future talks. Past talks are skipped without using up a code.
        for (Item item : new TalkQuery().ofKind(ContentKind.LIST)) {
            NotificationData data = createTalkEntry((Talk) item);
            if (data != null) {
                intents.add(data.toIntent());
            }
        }

        return intents;
    }

    /**
     * FLAG_NO_CREATE returns null when no matching pending broadcast exists, so nothing is created
     * only to be cancelled.
     */
    void cancelAlarm(AlarmManager aman, Intent i) {
        int index = i.getIntExtra(NotificationData.EXTRA_INDEX, 0);

        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(EyeGuideCFApp.getInstance().getApplicationContext(), index,
                        i, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            aman.cancel(pendingIntent);
        }

    }

    /**
     * Each Map entry of the mapping array becomes a notification whose request code is its array
     * position. Entries dated in the past, or whose interests AppSettings finds no match for, are
     * left out. Non-Map entries are skipped, but they still use up their positions.
     */
    private ArrayList<Intent> collectMappedIntents(Preferences pcfg) {
        ArrayList<Intent> intents = new ArrayList<Intent>();
        if ((pcfg != null) && !pcfg.isEmpty()) {
            Object[] vals = pcfg.getArray("mapping");
            if ((vals != null) && (vals.length > 0)) {

                for (int i = 0; i < vals.length; ++i) {
                    if (vals[i] instanceof Map) {
                        @SuppressWarnings("unchecked")
                        NotificationData nd = new NotificationData((Map<String, Object>) vals[i], i);
                        if ((nd.getDate().getTime() > System.currentTimeMillis()) && nd.isInterested()) {
                            intents.add(nd.toIntent());
                        }

                    }
                }

            }
        }

        return intents;
    }

    @Override
    public void onComplete() {
        cancelStoredReminders();

        if (AppContext.getInstance().isReminderEnabled()) {
            ArrayList<Intent> intents = new ArrayList<Intent>();
            collectTalkIntents(intents);
            AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            for (Intent i : intents) {
                scheduleAlarm(aman, i);
            }
        }

    }

    @Override
    public void onReset() {
    }

    private NotificationData createTalkEntry(Talk t) {
        // For example, talkNextIndex 1000 and a talk starting tomorrow store talkReminder_<id> =
        // 1000 and advance talkNextIndex to 1001. A talk whose reminder time has passed returns
        // null and leaves both unchanged. If collectTalkIntents has never run, codes start at 0.
        int index = prefs.getInt("talkNextIndex", 0);
        NotificationData nd = new NotificationData(t, Integer.valueOf(index));

        if (nd.getDate().getTime() < System.currentTimeMillis()) {
            return null;
        }

        SharedPreferences.Editor editor = prefs.edit().putInt("talkReminder_" + t.getId(), index);
        editor.putInt("talkNextIndex", ++index).apply();

        return nd;
    }

    private ArrayList<Intent> collectSavedTalkIntents(ArrayList<Intent> intents) {
        // Iterates a snapshot from getAll; removals go into one editor applied at the end.
        Map<String, ?> entries = prefs.getAll();
        BaseQuery mtlq = new ItemLoader();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : entries.keySet()) {
            if (key.startsWith("talkReminder_")) {
                // 13 is the length of the talkReminder_ prefix, so the rest is the talk id.
                String itemId = key.substring(13);
                Talk item = (Talk) mtlq.loadItem(ContentKind.LIST, itemId);
                // Keys whose talk can no longer be loaded stay in prefs, and their alarms are not
                // cancelled here.
                if (item != null) {
                    NotificationData nd = new NotificationData(item, (Integer) entries.get(key));
                    intents.add(nd.toIntent());
                    editor.remove(key);
                }
            }
        }
        editor.apply();
        return intents;
    }

    @Override
    public void onChanged(String id, Class klass, Integer change) {
        // Only talk changes count, and only while reminders are enabled; a talk that cannot be
        // loaded is ignored.
        if ((klass == Talk.class) && AppContext.getInstance().isReminderEnabled()) {
            final BaseQuery tlq = new ItemLoader();
            Talk t = (Talk) tlq.loadItem(ContentKind.LIST, id);

            if (t != null) {
                // With bit 8 set in change, a reminder is numbered from the current talkNextIndex,
                // stored and scheduled. Any other change cancels the talk's stored reminder.
                if ((change.intValue() & 8) != 0) {
                    NotificationData nd = createTalkEntry(t);
                    if (nd != null) {
                        AlarmManager aman = (AlarmManager) EyeGuideCFApp.getInstance()
                                .getApplicationContext()
                                .getSystemService(Context.ALARM_SERVICE);
                        scheduleAlarm(aman, nd.toIntent());
                    }
                } else {
                    scheduleTalkReminder(t);
                }
            }
        }
    }

    /**
     * Gives push entries, talk reminders and fired intents a common form. toIntent writes the
     * extras that the intent-based constructor reads back.
     */
    private final class NotificationData {
        public final static String ACTION_TRIGGER_NOTIFICATION = "de.teldatix.android.eyeguidecf.content.TimedNotificationManager.ACTION_TRIGGER_NOTIFICATION";
        public final static String ACTION_TRIGGER_REMINDER = "de.teldatix.android.eyeguidecf.content.TimedNotificationManager.ACTION_TRIGGER_REMINDER";
        public final static String EXTRA_DATE = "date";
        public final static String EXTRA_INDEX = "index";
        public final static String EXTRA_ID = "id";
        public final static String EXTRA_URL = "url";
        public final static String EXTRA_TEXT = "text";
        private final String[] interests;
        private final Date date;
        private final Uri uri;
        private final Integer index;
        private final String text;
        private final String id;
        private final String action;

        /**
         * The casts require date to be a Date and interests to be a String array in the mapping
         * entry; url is parsed only when present.
         */
        public NotificationData(Map<String, Object> map, Integer index) {
            action = ACTION_TRIGGER_NOTIFICATION;
            text = (String) map.get("text");
            String uriStr = (String) map.get("url");
            uri = (uriStr != null) ? Uri.parse(uriStr) : null;
            date = (Date) map.get("date");
            id = (String) map.get("id");
            interests = (String[]) map.get("interests");

            this.index = index;
        }

        /**
         * The reminder time is the talk start moved back by the reminder delay, in the unit of the
         * reminder offset. For example, a 10:00 start with MINUTES_BEFORE and a delay of 15 gives
         * 09:45. With any other offset, the reminder fires at the start time.
         */
        public NotificationData(Talk t, Integer index) {
            action = ACTION_TRIGGER_REMINDER;
            text = t.getTitle();
            uri = UriFactory.reminderUri(t.getId());
            calendar.setTime(t.getStartDate());
            int calidx = getCalendarField();
            if (calidx > 0) {
                calendar.add(calidx, -AppContext.getInstance().getReminderDelay());
            }
            date = calendar.getTime();
            this.index = index;
            id = t.getId();
            interests = null;
        }

        /**
         * Returns -1 for any offset other than the three handled ones, which the talk constructor
         * treats as no shift.
         */
        private int getCalendarField() {
            int calidx = -1;

            switch (AppContext.getInstance().getReminderOffset()) {
                case MINUTES_BEFORE:
                    calidx = Calendar.MINUTE;
                    break;
                case HOURS_BEFORE:
                    calidx = Calendar.HOUR_OF_DAY;
                    break;
                case DAYS_BEFORE:
                    calidx = Calendar.DAY_OF_YEAR;
                    break;
            }
            return calidx;
        }

        /**
         * Restores what toIntent wrote; a missing date reads as epoch 0 and a missing index as 0.
         * Interests are not carried in the intent, so they stay null.
         */
        public NotificationData(Intent intent) {
            action = intent.getAction();
            text = intent.getStringExtra(EXTRA_TEXT);
            String uriStr = intent.getStringExtra(EXTRA_URL);
            uri = (uriStr != null) ? Uri.parse(uriStr) : null;
            date = new Date(intent.getLongExtra(EXTRA_DATE, 0));
            index = intent.getIntExtra(EXTRA_INDEX, 0);
            id = intent.getStringExtra(EXTRA_ID);
            interests = null;
        }

        public Date getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        /**
         * Targets this class explicitly, so the alarm broadcast returns to onReceive. url and id
         * are added only when present, while date must not be null.
         */
        public Intent toIntent() {
            Intent intent = new Intent(EyeGuideCFApp
                    .getInstance().getApplicationContext(), TimedNotificationManager.class);
            intent.setAction(action);
            intent.putExtra(EXTRA_TEXT, text);
            if (uri != null) {
                intent.putExtra(EXTRA_URL, uri.toString());
            }
            intent.putExtra(EXTRA_DATE, date.getTime());
            intent.putExtra(EXTRA_INDEX, index);
            if (id != null) {
                intent.putExtra(EXTRA_ID, id);
            }
            return intent;
        }

        public String getText() {
            return text;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isInterested() {
            return AppSettings.hasInterestMatch(interests);
        }

        public boolean isReminder() {
            return ACTION_TRIGGER_REMINDER.equals(action);
        }

    }
}
