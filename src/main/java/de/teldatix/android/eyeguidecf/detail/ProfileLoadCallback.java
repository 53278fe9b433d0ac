/*
 * Reservation callback that, once the request succeeds, reads the locally stored status for its
 * key and refreshes the fragment's reservation text.
 */
package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.db.DownloadItem;
import de.teldatix.android.eyeguidecf.data.service.Reservations;

class ProfileLoadCallback extends TalkDetailsFragment.ReservationCallback {
    final String key;
    final TalkDetailsFragment owner;

    ProfileLoadCallback(TalkDetailsFragment owner, String key) {
        // The base callback is an inner class of the fragment, so it has to be created with the
        // fragment as its enclosing instance.
        owner.super();
        this.key = key;
        this.owner = owner;
    }

    @Override
    public void onSuccess(String responseText) {
        final DownloadItem downloadItem = Reservations.getStatus(key);
        // With no stored status the fragment's reserved flag keeps its old value, but the text is
        // still refreshed.
        if (downloadItem != null) {
            owner.reserved = downloadItem.isReserved();
        }
        owner.updateReservationText();
    }
}
