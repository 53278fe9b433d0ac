/*
 * Dialog button handler that asks the ProfileEditFragment's listener to go back when clicked.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	DialogDismissListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.listener.handleBack();
	}
}
