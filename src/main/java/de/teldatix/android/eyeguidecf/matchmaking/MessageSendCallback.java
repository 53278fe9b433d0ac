/*
 * Completes one send started by PushNotificationManager.processQueue. On success it reports the
 * server's message id and the request id to the listener, then drops the request from the queue
 * and starts the next one. On an HTTP error or an exception it keeps the request at the head of
 * the queue and schedules a retry.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import org.json.JSONException;
import org.json.JSONObject;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

class MessageSendCallback implements ResponseCallback
{
	final PushNotificationManager manager;

	final PushNotificationManager.QueuedRequest request;

	MessageSendCallback(PushNotificationManager manager, PushNotificationManager.QueuedRequest request)
	{
		this.manager = manager;
		this.request = request;
	}

	@Override
	public void onSuccess(String response)
	{
		try
		{
			JSONObject json = new JSONObject(response);
			String msgId = json.getString("id");
			synchronized (this)
			{
				if (manager.listener != null)
				{
					manager.listener.onMessageReceived(request.getId(), msgId);
				}
			}
		}
		catch (JSONException ex)
		{
			// A body without a readable id is only logged, and the request is still removed below.
			AppLogger.logInfo(response);
			AppLogger.logException(ex);
		}

		synchronized (manager.queue)
		{
			// pendingTask must be cleared before processQueue, because processQueue starts nothing
			// while it is set.
			manager.pendingTask = null;
			manager.queue.remove(request);
			if (manager.queue.size() > 0)
			{
				manager.processQueue();
			}			
		}
	}

	@Override
	public void onHttpError(int httpStatusCode, String httpStatusMessage)
	{
		synchronized (manager.queue)
		{
			manager.pendingTask = null;
			manager.scheduleRetry();
		}
	}

	@Override
	public void onException(Exception e)
	{
		AppLogger.logNetworkAware(PushNotificationManager.class, e);
		synchronized (manager.queue)
		{
			// The failed request stays first in the queue, so the retry resends the same message.
			manager.pendingTask = null;
			manager.scheduleRetry();
		}
	}
}
