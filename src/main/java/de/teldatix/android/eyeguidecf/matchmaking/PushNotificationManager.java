/*
 * Keeps one process-wide instance that does two jobs. Outgoing messages go into a list queue and
 * are sent strictly one at a time. processQueue starts a send for the head only while pendingTask
 * is null. MessageSendCallback removes the head on success and starts the next; on failure it
 * leaves the head in place and calls scheduleRetry, which reruns processQueue 30 seconds later on
 * the main looper. Incoming pushes either raise a chat notification or forward a read list to the
 * PushListener. The queue's monitor guards queue and pendingTask, and the instance monitor guards
 * listener and handledIds.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.util.NotificationFactory;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class PushNotificationManager
{
	/**
	 * Data for one outgoing message. The id is the UUID handed back by enqueueRequest and later
	 * reported to the listener.
	 */
	class QueuedRequest
	{
		private String id;
		private String senderId;
		private String title;
		private Date date;
		private Contact profile;

		public QueuedRequest(String id, String senderId, String title, Date date, Contact profile)
		{
			this.id = id;
			this.senderId = senderId;
			this.title = title;
			this.date = date;
			this.profile = profile;
		}

		public String getId()
		{
			return id;
		}

		public String getSenderId()
		{
			return senderId;
		}

		public String getTitle()
		{
			return title;
		}

		public Contact getProfile()
		{
			return profile;
		}

		public Date getDate()
		{
			return date;
		}
	}

	private static PushNotificationManager instance = null;
	private Handler handler;
	/**
	 * The head is the request being sent or the next to send. It leaves the list only after a
	 * successful send.
	 */
	List<QueuedRequest> queue = new ArrayList<QueuedRequest>();

	PushListener listener;
	/**
	 * Non-null while a send is running. processQueue starts nothing until a callback resets it.
	 */
	AsyncTask<String, Void, Object> pendingTask;

	/**
	 * Push ids recorded through markHandled. A chat push carrying one of them is ignored.
	 */
	private Set<String> handledIds;

	private PushNotificationManager()
	{
		// Bound to the main looper, so delayed retries run on the main thread.
		handler = new Handler(Looper.getMainLooper());
		handledIds = new HashSet<String>();
	}

	/**
	 * Does nothing on an empty queue or while a send is in flight. Otherwise it sends the head
	 * without removing it.
	 */
	final void processQueue()
	{
		synchronized (queue)
		{
			if (queue.size() > 0 && pendingTask == null)
			{
				QueuedRequest item = queue.get(0);
				pendingTask = MatchmakingApi.sendMessage(EyeGuideCFApp.getInstance(), false, new MessageSendCallback(this, item), item.getProfile(), item.getId(), item.getSenderId(), item.getTitle(), item.getDate());
			}
		}	
	}

	public static PushNotificationManager getInstance()
	{
		if (instance == null)
		{
			instance = new PushNotificationManager();
		}

		return instance;
	}

	final void scheduleRetry()
	{
		// The retry runs 30 seconds, that is 30000 ms, later.
		handler.postDelayed(new QueueRetryRunnable(this), TimeUnit.SECONDS.toMillis(30));
	}

	public void onPushReceived(Map<String, String> fields)
	{
		// A non-empty sender_id marks a chat message. Otherwise a non-empty id_read_list carries
		// read receipts, and a push with neither is ignored.
		String senderId = fields.get("sender_id");
		String readList = fields.get("id_read_list");
		synchronized (this)
		{
			if (!TextUtils.isEmpty(senderId))
			{
				String pushMsgId = fields.get("id");
				// Chat pushes without an id, or with an id already marked handled, are dropped.
				if (pushMsgId == null || handledIds.contains(pushMsgId))
				{
					return;
				}

				// No notification is posted when the listener reports that sender's chat as open,
				// or when notifications are turned off in preferences, where the default is on.
				if (listener == null || !listener.isChatOpen(senderId))
				{
					Context ctx = EyeGuideCFApp.getInstance();

					if (EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("pushNotificationsEnabled", true))
					{
						String chatName = fields.get("title");
						String chatText = fields.get("message");
						String avatar = fields.get("avatar");

						Uri chatUri = UriFactory.chatUri(senderId, chatName, avatar);
						String category = "chat";

						Notification notification = NotificationFactory.createNotification(chatName, chatText, chatUri, null, category);
						NotificationManager nm = (NotificationManager)ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						// A fresh object's hash serves as the notification id, so separate pushes
						// normally post separate notifications instead of replacing one.
						nm.notify(new Object().hashCode(), notification);
					}
				}
			}
			else if (!TextUtils.isEmpty(readList))
			{
				// Without a listener the read list is discarded.
				if (listener != null)
				{
					try
					{
						// Read ids arrive as a JSON array of strings. An empty array is not
						// forwarded, and a malformed one is logged.
						JSONArray jRids = new JSONArray(readList);
						ArrayList<String> rids = new ArrayList<String>();
						for (int i = 0; i < jRids.length(); ++i)
						{
							rids.add(jRids.getString(i));
						}

						if (!rids.isEmpty())
						{
							listener.onMessagesRead(rids);
						}
					}
					catch (JSONException ex)
					{
						AppLogger.logInfo(readList);
						AppLogger.logException(ex);
					}
				}
			}
		}

	}

	public void setListener(PushListener listener)
	{
		synchronized (this)
		{
			this.listener = listener;
		}

	}

	public String enqueueRequest(String senderId, String title, Date date, Contact profile)
	{
		// The random id returned to the caller becomes the requestId later passed to
		// onMessageReceived.
		String requestId = UUID.randomUUID().toString();
		synchronized (queue)
		{
			queue.add(new QueuedRequest(requestId, senderId, title, date, profile));
		}		
		// Called outside the queue lock, because processQueue takes the lock itself and starts a
		// send only if none is running.
		processQueue();
		return requestId;
	}

	public void markHandled(String pushMsgId)
	{
		synchronized (this)
		{
			handledIds.add(pushMsgId);
		}
	}
}
