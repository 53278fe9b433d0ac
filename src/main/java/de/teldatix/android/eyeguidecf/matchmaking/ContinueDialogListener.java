/*
 * Dialog button handler that reaches through the SaveResponseCallback to its fragment and asks the
 * fragment's listener to go back.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class ContinueDialogListener implements DialogInterface.OnClickListener
{
	final SaveResponseCallback owner;

	ContinueDialogListener(SaveResponseCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which)
	{
		owner.owner.listener.handleBack();
	}
}
