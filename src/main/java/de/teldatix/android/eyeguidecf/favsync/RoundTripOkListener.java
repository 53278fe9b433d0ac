/*
 * Marks the running calculation as cancel-requested when OK, which a Boolean progress update
 * reveals, is pressed.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.view.View;

class RoundTripOkListener implements View.OnClickListener {
	final RoundTripDialog owner;

	RoundTripOkListener(RoundTripDialog roundTripDialog) {
		owner = roundTripDialog;
	}

	@Override
	public void onClick(View v) {
		owner.calcTask.setCancelRequested(true);
	}
}
