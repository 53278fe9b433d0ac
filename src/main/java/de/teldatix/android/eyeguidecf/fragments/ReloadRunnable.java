/*
 * Runnable that calls cancelRefresh and then refreshFavourites on the given FavoritesFragment, in
 * that order.
 */
package de.teldatix.android.eyeguidecf.fragments;

class ReloadRunnable implements Runnable {
    final FavoritesFragment favoritesFragment;

    ReloadRunnable(FavoritesFragment favoritesFragment) {
        this.favoritesFragment = favoritesFragment;
    }

    @Override
    public void run() {
        favoritesFragment.cancelRefresh();
        favoritesFragment.refreshFavourites();
    }
}
