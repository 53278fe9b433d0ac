package de.teldatix.android.eyeguidecf.childform;

import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Opens the form for a new child (the default URI).
 */
class RefreshRunnable implements Runnable {
    final ChildListFragment owner;

    RefreshRunnable(ChildListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run () {
        owner.listener.openUri(UriFactory.defaultUri());
    }
}
