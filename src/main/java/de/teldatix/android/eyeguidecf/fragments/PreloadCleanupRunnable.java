package de.teldatix.android.eyeguidecf.fragments;

/**
 * Acts only on a cancelled handler: advances it, then detaches it from the map fragment.
 */
class PreloadCleanupRunnable implements Runnable {
    final MapFragment.BannerHandler task;

    PreloadCleanupRunnable(MapFragment.BannerHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.cancelled)
            return;

        task.advance();
        task.owner.bannerHandler = null;
    }
}
