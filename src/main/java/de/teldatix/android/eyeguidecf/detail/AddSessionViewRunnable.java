package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import java.util.List;

/**
 * Adds one prepared session row to the person's sessions list and shows the list; runs on the
 * main thread.
 */
class AddSessionViewRunnable implements Runnable {
    private final PersonDetailsFragment owner;
    private final List<View> views;
    private final int index;

    AddSessionViewRunnable(PersonDetailsFragment owner, List<View> views, int index) {
        this.owner = owner;
        this.views = views;
        this.index = index;
    }

    @Override
    public void run() {
        owner.sessionsContainer.addView(views.get(index));
        owner.sessionsContainer.setVisibility(View.VISIBLE);
    }
}
