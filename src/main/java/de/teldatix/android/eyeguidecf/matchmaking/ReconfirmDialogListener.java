/*
 * Button handler for the email reconfirmation dialog. On click it asks the fragment's listener to
 * go back.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class ReconfirmDialogListener implements DialogInterface.OnClickListener
{
	final SaveResponseCallback owner;

	ReconfirmDialogListener(SaveResponseCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which)
	{
		owner.owner.listener.handleBack();
	}
}
