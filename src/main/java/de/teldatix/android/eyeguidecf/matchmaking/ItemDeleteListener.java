/*
 * Dialog button handler that asks the matchmaking server to delete the given contact.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

class ItemDeleteListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	final Contact item;

	ItemDeleteListener(ProfileEditFragment owner, Contact item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The result code comes back through ProgressCallback, which hands it to the fragment's
		// showDeleteResult.
		MatchmakingApi.deleteUser(owner.getContext(), item.getId(), new ProgressCallback(this));
	}
}
