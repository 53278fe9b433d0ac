package de.teldatix.android.eyeguidecf.matchmaking;

/**
 * OK of the delete result dialog leaves the edit screen, whose profile no longer exists, as any
 * button of DialogDismissListener does.
 */
class DeleteResultOkListener extends DialogDismissListener
{
	DeleteResultOkListener(ProfileEditFragment owner)
	{
		super(owner);
	}
}
