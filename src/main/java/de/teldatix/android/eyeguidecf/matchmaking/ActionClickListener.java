/*
 * Forwards any click on the view to the owning ProfileEditFragment's photo handler.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	final ProfileEditFragment owner;

	ActionClickListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.onPhotoClicked();
	}
}
