/*
 * Runnable that switches its owning list fragment into edit mode once it runs.
 */
package de.teldatix.android.eyeguidecf.childform;

class DelayedLoadRunnable implements Runnable {
    final EntityListFragment owner;

    DelayedLoadRunnable(EntityListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run () {
        owner.startEditMode();
    }
}
