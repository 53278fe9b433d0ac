package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * OK of the invalid name dialog puts the cursor into the first empty name field.
 */
class InvalidNameOkListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	InvalidNameOkListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (TextUtils.isEmpty(owner.firstName.getText()))
			owner.firstName.requestFocus();
		else
			owner.lastName.requestFocus();
	}
}
