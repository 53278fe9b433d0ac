/*
 * Delayed retry step that restarts PushNotificationManager's send queue when posted by
 * scheduleRetry.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

class QueueRetryRunnable implements Runnable
{
	final PushNotificationManager manager;

	QueueRetryRunnable(PushNotificationManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.processQueue();
	}
}
