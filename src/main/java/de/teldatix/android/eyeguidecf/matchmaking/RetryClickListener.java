package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.View;

/**
 * Asks to delete owner.profile as read at click time, not at construction.
 */
class RetryClickListener implements View.OnClickListener
{
	final ProfileEditFragment owner;

	RetryClickListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.confirmDelete(owner.profile);
	}
}
