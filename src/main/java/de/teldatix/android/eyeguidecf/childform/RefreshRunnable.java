package de.teldatix.android.eyeguidecf.childform;

import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Reloads the child list from the default URI.
 */
class RefreshRunnable implements Runnable {
    final ChildListFragment owner;

    RefreshRunnable(ChildListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run () {
        owner.loader.load(UriFactory.defaultUri());
    }
}
