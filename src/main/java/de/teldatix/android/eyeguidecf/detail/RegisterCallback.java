/*
 * Reservation callback for a registration request: success marks the fragment as reserved,
 * refreshes its reservation text and shows a confirmation toast.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

class RegisterCallback extends TalkDetailsFragment.ReservationCallback {
    final String key;
    final TalkDetailsFragment owner;

    RegisterCallback(TalkDetailsFragment owner, String key) {
        owner.super();
        this.key = key;
        this.owner = owner;
    }

    @Override
    public void onSuccess(String responseText) {
        owner.reserved = true;
        owner.updateReservationText();
        Toast.makeText(owner.getContext(), R.string.reservation_register_success,
            Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHttpError(int responseCode, String responseText) {
        super.onHttpError(responseCode, responseText);
        owner.loadProfile(key, false);
    }
}
