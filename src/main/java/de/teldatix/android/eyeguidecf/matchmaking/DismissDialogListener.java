/*
 * Dialog button handler that holds a ProfileEditFragment. Clicking it runs no code of its own.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	DismissDialogListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
