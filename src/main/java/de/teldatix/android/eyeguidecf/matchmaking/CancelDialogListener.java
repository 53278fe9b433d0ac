/*
 * Dialog button handler tied to a ProfileEditFragment. A click runs no code of its own.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	CancelDialogListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
