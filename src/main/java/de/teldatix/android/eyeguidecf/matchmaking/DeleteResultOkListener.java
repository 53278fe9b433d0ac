package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

/**
 * OK of the delete result dialog leaves the edit screen, whose profile no longer exists.
 */
class DeleteResultOkListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	DeleteResultOkListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.listener.handleBack();
	}
}
