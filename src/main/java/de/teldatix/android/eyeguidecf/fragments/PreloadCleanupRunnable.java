package de.teldatix.android.eyeguidecf.fragments;

/**
 * Acts only on an active handler: clears its banner, then detaches it from the map fragment.
 */
class PreloadCleanupRunnable implements Runnable {
    final MapFragment.BannerHandler task;

    PreloadCleanupRunnable(MapFragment.BannerHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.active)
            return;

        task.clearBanner();
        task.owner.bannerHandler = null;
    }
}
