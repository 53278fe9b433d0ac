/*
 * A pack callback that shows the notification described by its scheduling intent once
 * initialization completes. It reports itself as not running, and ignores errors and progress
 * updates.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.Intent;

class TimedNotificationCallback implements PackCallback.FailureCallback {

	final TimedNotificationManager timedNotificationManager;
	final Intent schedulingIntent;

	TimedNotificationCallback(TimedNotificationManager timedNotificationManager, Intent schedulingIntent) {
		super();
		this.timedNotificationManager = timedNotificationManager;
		this.schedulingIntent = schedulingIntent;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void onInitComplete() {
		this.timedNotificationManager.showNotification(this.schedulingIntent);
	}

	@Override
	public void onError(Throwable p_error) {
		// errors are ignored
	}

	@Override
	public void onProgress(ContentItem p_item, PackCallback.PackStage p_stage, int p_pct, int p_packIndex) {
		return;
	}
}
