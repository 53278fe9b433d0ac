package de.teldatix.android.eyeguidecf.db;

import de.teldatix.android.eyeguidecf.data.service.Reservations;

/**
 * The last known reservation status of one talk, as the sign-up service told it: whether this
 * user holds a place, how booked the talk is, and when it was checked (uptime milliseconds).
 */
public class DownloadItem {
    private final boolean reserved;
    private final Reservations.State state;
    private final long checkedAt;

    public DownloadItem(boolean reserved, Reservations.State state, long checkedAt) {
        this.reserved = reserved;
        this.state = state;
        this.checkedAt = checkedAt;
    }

    public boolean isReserved() {
        return reserved;
    }

    public Reservations.State getState() {
        return state;
    }

    public long getCheckedAt() {
        return checkedAt;
    }
}
