package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

/**
 * OK of the invalid e-mail dialog puts the cursor into the e-mail field.
 */
class InvalidEmailOkListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	InvalidEmailOkListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.email.requestFocus();
	}
}
