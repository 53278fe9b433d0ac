/*
 * Receives the result of re-sending the user's matchmaking profile during push registration. Only
 * success is logged; the HTTP error and exception callbacks take no action here.
 */
package de.teldatix.android.eyeguidecf.gcm;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

class MatchmakingUpdateCallback implements ResponseCallback
{
	final ReceiverService.RegistrationTask task;

	MatchmakingUpdateCallback(ReceiverService.RegistrationTask task)
	{
		this.task = task;
	}

	@Override
	public void onSuccess(String responseBody)
	{
		AppLogger.logInfo("successfully updated matchmaking data");
	}

	@Override
	public void onHttpError(int responseCode, String responseBody)
	{
			
	}

	@Override
	public void onException(Exception exception)
	{
			

	}
}
