/*
 * Wraps one receiver call so it can run later as a Runnable, passing the captured context and
 * intent to onReceive.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.Context;
import android.content.Intent;

class ReceiverRunnable implements Runnable {

	final SimpleBroadCastReceiver receiver;
	final Context context;
	final Intent intent;

	ReceiverRunnable(SimpleBroadCastReceiver receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run() {
		this.receiver.onReceive(this.context, this.intent);
	}
}
