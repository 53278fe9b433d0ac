/*
 * Reservation callback for cancelling a registration: on success the fragment's reserved flag is
 * cleared, its reservation text refreshed and a confirmation toast shown; HTTP errors use the base
 * callback's handling.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

class UnregisterCallback extends TalkDetailsFragment.ReservationCallback {
    final TalkDetailsFragment owner;

    UnregisterCallback(TalkDetailsFragment owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(String responseText) {
        owner.reserved = false;
        owner.updateReservationText();
        Toast.makeText(owner.getContext(), R.string.reservation_unregister_success,
            Toast.LENGTH_LONG).show();
    }
}
