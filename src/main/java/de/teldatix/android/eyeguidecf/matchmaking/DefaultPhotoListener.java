/*
 * Dialog button handler that uses Glide to show the bundled placeholder drawable in the fragment's
 * profile image, and marks the photo as removed.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.ewes.R;

class DefaultPhotoListener implements DialogInterface.OnClickListener
{
	final ProfileEditFragment owner;

	DefaultPhotoListener(ProfileEditFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		com.bumptech.glide.Glide.with(owner.getContext()).load(androidx.core.content.ContextCompat.getDrawable(owner.getContext(), R.drawable.person_big)).into(owner.profileImage);
		// Forgets any chosen image and flags the removal for the fragment.
		owner.imageUri = null;
		owner.imageRemoved = true;
	}
}
