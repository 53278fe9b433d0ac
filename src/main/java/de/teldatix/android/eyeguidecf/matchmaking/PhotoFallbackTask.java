package de.teldatix.android.eyeguidecf.matchmaking;

/**
 * Saves the profile without a photo if the photo couldn't be loaded.
 */
class PhotoFallbackTask implements Runnable {
    final PhotoTarget host;

    PhotoFallbackTask(PhotoTarget host) {
        this.host = host;
    }

    /**
     * Saves the same card and flags as the photo path, just without a photo.
     */
    @Override
    public void run() {
        host.owner.saveProfile(host.card, host.forceReload, host.tag);
    }
}
