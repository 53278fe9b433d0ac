/*
 * Posted after a failed registration. Each run starts a new RegistrationTask with no token, so the
 * task fetches one itself.
 */
package de.teldatix.android.eyeguidecf.gcm;

class RetryRunnable implements Runnable
{
	final ReceiverService.RegistrationTask task;

	RetryRunnable(ReceiverService.RegistrationTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		new ReceiverService.RegistrationTask(null).execute();
	}
}
