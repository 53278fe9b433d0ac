/*
 * Receives Firebase Cloud Messaging data messages and keeps the device's push registration
 * current. Incoming messages are routed by their "type" field to chat handling, a confirmation
 * broadcast or a system notification. Registration goes through scheduleUpdate, which waits for
 * content initialization before a RegistrationTask does four steps: fetch the token, call the
 * configured registration URL, re-send the matchmaking user and sync the language topic
 * subscription. Shared preferences hold the token, the last built URL ("fcmSettings"), the
 * subscribed topic and the registered flag. updateTopic compares these with current values to
 * decide whether to register again. Failed attempts are retried after a shared delay that doubles.
 */
package de.teldatix.android.eyeguidecf.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.matchmaking.PushNotificationManager;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.NotificationFactory;
import de.teldatix.android.eyeguidecf.util.StringEntry;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public final class ReceiverService extends FirebaseMessagingService
{
	/**
	 * Shared by all registration attempts. It starts at 2 minutes (120,000 ms), and onPostExecute
	 * doubles it after each failed attempt while it is below 24 hours, giving 2, 4, 8 ... 1024
	 * minutes and then settling at 2048 minutes.
	 */
	private static long retryDelay = 2 * 60 * 1000;

	/**
	 * A null token makes the RegistrationTask fetch the current token itself. The task starts only
	 * once the content manager calls onInitComplete on the listener.
	 */
	static void scheduleUpdate(final String token)
	{
		EyeGuideCFApp.getInstance().getContentManager()
				.addInitListener(new TokenUpdateCallback(token));
	}

	/**
	 * Stores the fully expanded registration URL. updateTopic later rebuilds the URL and compares
	 * it with this one to detect changes in language, version or push preference.
	 */
	private static void saveSettings(final String settings)
	{
		EyeGuideCFApp.getInstance().getPreferences().edit()
				.putString("fcmSettings", settings)
				.apply();
	}

	public static void markUnregistered()
	{
		setRegistered(false);
	}

	/**
	 * Falls back to "de" when no database is present yet. The result serves both as the topic name
	 * and as the $(LANGUAGE) value.
	 */
	private static String languageCode()
	{
		return StorageManager.INSTANCE.hasDatabase()
				? StorageManager.INSTANCE.getLanguage()
				: "de";
	}

	private static String topicName()
	{
		return languageCode();
	}

	private static boolean isRegistered()
	{
		return EyeGuideCFApp.getInstance().getPreferences()
				.getBoolean("fcmRegistered", false);
	}

	private static String getSettings()
	{
		return EyeGuideCFApp.getInstance().getPreferences()
				.getString("fcmSettings", "");
	}
	
	private static String getStoredTopic()
	{
		return EyeGuideCFApp.getInstance().getPreferences()
				.getString("fcmTopic", "");
	}
	
	/**
	 * Returns "" when no "apns_url" is configured or when any step throws. Otherwise each
	 * placeholder is replaced with plain text, except token, model and OS version, which are
	 * URL-encoded. Example: "...?t=$(DEVICE_TOKEN)&p=$(PLATFORM)" becomes "...?t=<encoded
	 * token>&p=android".
	 */
	static String buildApnsUrl(String token)
	{
		// check if there's an update URL for the push token
		String urlStub = EyeGuideCFApp.getInstance().getUrlConfig().getString("apns_url", "");

		if (! TextUtils.isEmpty(urlStub))
		{
			try
			{
				String packageName = EyeGuideCFApp.getInstance().getPackageName();				
				PackageInfo info = EyeGuideCFApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
				
				// insert app and device data in URL
				urlStub = urlStub.replace("$(PLATFORM)", "android");
				urlStub = urlStub.replace("$(APP_NAME)", EyeGuideCFApp.getInstance().appNameBase);
				urlStub = urlStub.replace("$(APP_VERSION)", info.versionName);
				// The device id and device name placeholders are always replaced by empty strings.
				urlStub = urlStub.replace("$(DEVICE_UID)", "");
				urlStub = urlStub.replace("$(DEVICE_TOKEN)",
						URLEncoder.encode(token, "utf-8"));
				urlStub = urlStub.replace("$(DEVICE_NAME)", "");
				urlStub = urlStub.replace("$(DEVICE_MODEL)",
						URLEncoder.encode(Build.MANUFACTURER + ' ' + Build.MODEL, "utf-8"));
				urlStub = urlStub.replace("$(DEVICE_VERSION)",
						URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
				
				// A single preference drives badge, alert and sound, so all three always carry the
				// same value.
				String pushEnabled = EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("pushNotificationsEnabled", true)
					? "enabled" : "disabled";
				
				urlStub = urlStub.replace("$(PUSH_BADGE)", pushEnabled);
				urlStub = urlStub.replace("$(PUSH_ALERT)", pushEnabled);
				urlStub = urlStub.replace("$(PUSH_SOUND)", pushEnabled);
				
				urlStub = urlStub.replace("$(LANGUAGE)", languageCode());
				
				String appMode = "production";
				
				// $(DEVELOPMENT) always receives "production". The variable is then reused for the
				// test-device preference, which defaults to "false".
				urlStub = urlStub.replace("$(DEVELOPMENT)", appMode);
				
				appMode = EyeGuideCFApp.getInstance().getStringPrefOrDefault("fcmTestDevice", "false");
				
				urlStub = urlStub.replace("$(TEST_DEVICE)", appMode);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
				urlStub = "";
			}
		}
		else
		{
			urlStub = "";
		}
				
		return urlStub;
	}
	
	public static String getToken()
	{
		return EyeGuideCFApp.getInstance().getPreferences()
				.getString("fcmToken", null);
	}
	
	/**
	 * Called only after a successful registration, so the stored token is the one last sent to the
	 * server, and the next task can send it as previoustoken.
	 */
	private static void storeToken(String token)
	{
		EyeGuideCFApp.getInstance().getPreferences().edit()
			.putString("fcmToken", token)
			.apply();
		saveSettings(buildApnsUrl(token));
	}

	/**
	 * Tasks.await blocks and throws ExecutionException if the instance id task fails, so waiting
	 * is only usable off the main thread, as from doInBackground. Without waiting, an unfinished
	 * task yields null.
	 */
	private static String fetchToken(boolean withWaiting) throws InterruptedException, ExecutionException
	{	
		// wait for an unfinished task only if requested
		Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();

		if (! instanceIdTask.isComplete())
		{
			if (withWaiting)
				Tasks.await(instanceIdTask);
			else
				return null;
		}

		return instanceIdTask.getResult().getToken();
	}
	
	@Override
	public void onMessageReceived(RemoteMessage msg)
	{		
		msg.getFrom();		
		Map<String, String> extras = msg.getData();

		String purpose = extras.get("type");
		
		// Chat pushes are handed off completely and never reach the generic notification below.
		// Confirm pushes broadcast the peer id and then continue, so they can also show a
		// notification.
		if ("chat".equals(purpose))
		{
			PushNotificationManager.getInstance().onPushReceived(extras);
			return;
		}
		else if ("confirm".equals(purpose))
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction("de.teldatix.android.eyeguidecf.fragments.matchmaking.CONFIRM");
				intent.putExtra("peer_id", extras.get("peer_id"));
				sendBroadcast(intent);
			}
			catch (Exception e)
			{				
			}
		}

		// Both a disabled push preference and an empty "message" end handling without a
		// notification.
		if (! EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("pushNotificationsEnabled", true))
			return;
		
		String body = extras.get("message");
		
		if (TextUtils.isEmpty(body))
			return;
		
		// show generic notification
		String title = extras.get("title");
		String content = extras.get("content");
				
		String url = extras.get("url");
		Uri uri = null;
		
		if (! TextUtils.isEmpty(url))
			uri = Uri.parse(url);
		
		String id = extras.get("id");

		// if no usable URI has been set, use the default URI
		if (EyeGuideCFApp.getInstance().uriSchema != null)
		{
			if (uri != null)
			{
				uri = UriFactory.toAppScheme(uri);
				String scheme = uri.getScheme();
				
				if (! UriFactory.isHttpScheme(scheme)
						&& ! UriFactory.isEgcfOrAppLink(scheme))
				{
					uri = null;
				}
			}
			
			if (uri == null)
				uri = UriFactory.startUri();
		}
		
		List<StringEntry> entries = new ArrayList<>();
		
		if (! TextUtils.isEmpty(id))
			entries.add(new StringEntry("PUSH_RECEIVER_EXTRA__ACTION_ID", id));

		if (! TextUtils.isEmpty(content))
			entries.add(new StringEntry("PUSH_RECEIVER_EXTRA__CONTENT", content));
				
		// Extras are passed only when present; an empty list becomes null.
		Notification notification =
				NotificationFactory.createNotification(
					title,
					body, 
					uri,
					entries.isEmpty() ? null : entries.toArray(new StringEntry[entries.size()]),
					"push_remote");
		
		NotificationManager notificationManager =
			    (NotificationManager) EyeGuideCFApp.getInstance().
			    	getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// A fresh object's hash code serves as the notification id, so successive pushes normally
		// get separate notifications instead of replacing each other.
		notificationManager.notify(new Object().hashCode(), notification);
	}

	@Override
	public void onNewToken(String token)
	{
		// Firebase reports a rotated token here. It is passed on so the task registers this token
		// instead of fetching one.
		scheduleUpdate(token);
	}

	/**
	 * Registers again when the device is not registered or the language topic has changed.
	 * Otherwise it schedules only when a stored token exists and the rebuilt URL differs from the
	 * saved one, for example after the push preference was switched off.
	 */
	public static void updateTopic()
	{
		if (isRegistered() && getStoredTopic().equals(topicName()))
		{
			// Fire an update, if the settings have changed
			String token = getToken();
			
			if (! TextUtils.isEmpty(token))
			{
				String settings = getSettings();
				
				if (! buildApnsUrl(token).equals(settings))
					scheduleUpdate(null);
			}	
		}
		else
		{
			scheduleUpdate(null);
		}
	}
	
	private static void setRegistered(boolean registered)
	{
		EyeGuideCFApp.getInstance().getPreferences().edit()
				.putBoolean("fcmRegistered", registered)
				.apply();
	}
	
	/**
	 * Returns the registered token as a String on success and the Exception on failure.
	 * onPostExecute, on the main thread, stores the token in the first case and schedules a
	 * RetryRunnable in the second.
	 */
	static final class RegistrationTask extends AsyncTask<Object, Object, Object>
	{
		String token;
		
		public RegistrationTask(String token)
		{
			this.token = token;
		}
		
		/**
		 * The old topic is unsubscribed only when set and different. The new topic is subscribed when
		 * there is no old topic or it changed. The stored topic is always overwritten.
		 */
		private void syncTopic()
		{
			FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
			String oldTopic = ReceiverService.getStoredTopic();
			String newTopic = ReceiverService.topicName();
			
			if (! TextUtils.isEmpty(oldTopic)
					&& ! newTopic.equals(oldTopic))
				firebaseMessaging.unsubscribeFromTopic(oldTopic);

			if (TextUtils.isEmpty(oldTopic)
					|| ! newTopic.equals(oldTopic))
				firebaseMessaging.subscribeToTopic(newTopic);
			
			EyeGuideCFApp.getInstance().getPreferences().edit()
					.putString("fcmTopic", newTopic)
					.apply();
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				String apsUrl = EyeGuideCFApp.getInstance().getUrlConfig().getString("apns_url", "");
				
				// Server registration and the matchmaking update run only when a URL is
				// configured. syncTopic runs in every case that does not throw.
				if (! TextUtils.isEmpty(apsUrl))
				{
					if (TextUtils.isEmpty(token))
					{
						token = fetchToken(true);

						if (TextUtils.isEmpty(token))
							return null;
					}
					
					String urlStub = buildApnsUrl(token);
					String oldToken = getToken();
					
					// The previous token is added as an extra query parameter joined with "&". It
					// is sent only when a token is stored and it differs from the new one.
					if (oldToken != null && ! TextUtils.isEmpty(oldToken)
							&& ! oldToken.equals(token))
					{
						urlStub += "&previoustoken=" + URLEncoder.encode(oldToken, "utf-8");
					}
					
					StringBuffer response = new StringBuffer();
					// The response is not inspected. Any thrown exception becomes the task result
					// and triggers a retry.
					HttpClient.get(urlStub, response, false);
					
					Contact user = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance());
					
					if (user != null && ! TextUtils.isEmpty(user.getId()))
					{
						String userVC = user.toVCardString();
						
						MatchmakingApi.registerUser(EyeGuideCFApp.getInstance(), false, user, 
								new MatchmakingUpdateCallback(this), userVC);
					}
				}
				
				syncTopic();
			}
			catch (Exception e)
			{
				return e;
			}			
			
			// With no configured URL and a null token passed in, this returns null, and
			// onPostExecute treats that like a failure.
			return token;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			// Both null and an Exception land in the retry branch.
			if (result instanceof String)
			{			
				setRegistered(true);
				storeToken((String)result);
			}
			else
			{
				if (result instanceof Exception)
				{
					Exception retval = (Exception)result;
					
					// Because && binds tighter than ||, logging is skipped when the message
					// contains SERVICE_NOT_AVAILABLE, when it contains MISSING_INSTANCEID_SERVICE,
					// or when it contains TOO_MANY_REGISTRATIONS on a device reporting "unknown
					// GCE x86 phone". A null message is always logged.
					if (retval instanceof IOException
							|| retval instanceof ExecutionException)
					{
						// known registration errors are not logged
						if (retval.getMessage() == null
								|| ! (retval.getMessage()
										.contains("SERVICE_NOT_AVAILABLE")
										|| retval.getMessage()
												.contains("MISSING_INSTANCEID_SERVICE")
										|| retval.getMessage()
												.contains("TOO_MANY_REGISTRATIONS")
										&& "unknown GCE x86 phone".equals(
												Build.MANUFACTURER + " " + Build.MODEL)))
						{
							AppLogger.logNetworkAware(RegistrationTask.class, retval);
						}
					}
					else // exception is not of type IO
					{	
						AppLogger.logNetworkAware(RegistrationTask.class, retval);
					}
				}

				// anyway, fire retry task
				new Handler().postDelayed(
						new RetryRunnable(this),
						retryDelay);

				// increase retry delay
				if (retryDelay < 24 * 60 * 60 * 1000)
					retryDelay = retryDelay * 2;
			}
		}
	}
}
