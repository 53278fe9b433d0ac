package de.teldatix.android.eyeguidecf.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.content.InboxStore;
import de.teldatix.android.eyeguidecf.ewes.R;

/**
 * Builds the app's notifications (push, timed, reminder, beacon, chat). A tap opens the app with
 * the notification's URI and its extras (the tracking ids). Notifications other than the basic
 * ones are also kept in the inbox.
 */
public final class NotificationFactory {

	private static final String CHANNEL_ID = "egcf_notifications";

	private NotificationFactory() {
	}

	public static Notification createNotification(String title, String text, Uri uri, StringEntry[] extras,
			String type) {
		return createNotification(title, text, uri, extras, type, 0);
	}

	/**
	 * @param delaySeconds the notification is shown that much later (by its sender); the inbox
	 *                     entry gets the same time
	 */
	public static Notification createNotification(String title, String text, Uri uri, StringEntry[] extras,
			String type, int delaySeconds) {
		InboxStore.addNotification(title, text, uri, extras, type, delaySeconds);
		return buildNotification(title, text, uri, extras, delaySeconds);
	}

	/** A notification that is not kept in the inbox. */
	public static Notification createBasicNotification(String title, String text, Uri uri, StringEntry[] extras,
			String type) {
		return buildNotification(title, text, uri, extras, 0);
	}

	private static Notification buildNotification(String title, String text, Uri uri, StringEntry[] extras,
			int delaySeconds) {
		Context context = EyeGuideCFApp.getInstance().getApplicationContext();
		createChannel(context);

		Intent intent = new Intent(context, EgcfFragmentActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// the activity opens app links only: a web link goes through its browser link
		intent.setData(uri != null && UriFactory.isHttpScheme(uri.getScheme())
				? UriFactory.browserUri(uri.toString(), null) : uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			for (StringEntry entry : extras) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent,
				flags);

		String shownTitle = !TextUtils.isEmpty(title) ? title : EyeGuideCFApp.getInstance().appName;
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(shownTitle)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setWhen(System.currentTimeMillis() + delaySeconds * 1000L)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(contentIntent)
				.build();
	}

	private static void createChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						EyeGuideCFApp.getInstance().appName, NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
	}
}
