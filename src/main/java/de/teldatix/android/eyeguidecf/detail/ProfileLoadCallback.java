package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.db.DownloadItem;
import de.teldatix.android.eyeguidecf.data.db.DownloadStore;

class ProfileLoadCallback extends TalkDetailsFragment.ReservationCallback {
    final String key;
    final TalkDetailsFragment owner;

    ProfileLoadCallback(TalkDetailsFragment owner, String key) {
        owner.super();
        this.key = key;
        this.owner = owner;
    }

    @Override
    public void onSuccess(String responseText) {
        final DownloadItem downloadItem = DownloadStore.findByPath(key);
        if (downloadItem != null) {
            owner.reservationRegistered = downloadItem.isActive();
        }
        owner.updateReservationState();
    }
}
