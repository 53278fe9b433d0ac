package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

/**
 * Hides the sessions list of a person without sessions; runs on the main thread.
 */
class HideSessionsRunnable implements Runnable {
    private final PersonDetailsFragment owner;

    HideSessionsRunnable(PersonDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sessionsContainer.setVisibility(View.GONE);
    }
}
