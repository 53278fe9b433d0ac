/*
 * Init listener that carries a token, possibly null. When content initialization completes it
 * starts a RegistrationTask with that token; its other callbacks do nothing.
 */
package de.teldatix.android.eyeguidecf.gcm;

import de.teldatix.android.eyeguidecf.content.ContentItem;
import de.teldatix.android.eyeguidecf.content.PackCallback;

final class TokenUpdateCallback implements PackCallback.FailureCallback
{
	final String token;
	
	TokenUpdateCallback(String token)
	{
		this.token = token;
	}
	
	@Override
	public void onError(Throwable error)
	{
		
	}
	
	@Override
	public void onInitComplete()
	{
		new ReceiverService.RegistrationTask(token).execute();
	}
	
	@Override
	public boolean isRunning()
	{
		return false;
	}
	
	@Override
	public void onProgress(ContentItem item, PackCallback.PackStage stage,
							int bytesReceived, int bytesTotal)
	{
			
	}
}
