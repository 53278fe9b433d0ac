/*
 * Dialog button handler that starts saving the profile on the owning ProfileEditFragment.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	SaveConfirmListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which)
	{
		owner.saveProfile();
	}
}
