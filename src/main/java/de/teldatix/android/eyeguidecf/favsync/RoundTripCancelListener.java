/*
 * Dismisses the round-trip dialog, which removes the fragment; its onDestroy then cancels the
 * calculation.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.view.View;

class RoundTripCancelListener implements View.OnClickListener {
	final RoundTripDialog owner;

	RoundTripCancelListener(RoundTripDialog roundTripDialog) {
		owner = roundTripDialog;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
