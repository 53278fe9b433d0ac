package de.teldatix.android.eyeguidecf.detail;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows the loaded picture of the person; runs on the main thread.
 */
class ShowPersonImageRunnable implements Runnable {
    private final PersonDetailsFragment owner;
    private final Drawable image;

    ShowPersonImageRunnable(PersonDetailsFragment owner, Drawable image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void run() {
        owner.imageView.setImageDrawable(image);
        owner.imageView.setVisibility(View.VISIBLE);
    }
}
