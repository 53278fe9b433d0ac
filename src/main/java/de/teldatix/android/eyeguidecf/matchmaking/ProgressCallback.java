/*
 * Passes the delete result code from MatchmakingApi back to the fragment that started the delete.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

class ProgressCallback implements MatchmakingApi.DeleteCallback
{
	final ItemDeleteListener parent;

	ProgressCallback(ItemDeleteListener dl)
	{
		parent = dl;
	}

	@Override
	public void onDeleted(int code)
	{
		parent.owner.showDeleteResult(code);
	}
}
