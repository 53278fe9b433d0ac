/*
 * Schedules the owner's dismissRunnable on its handler 250 ms after the button click instead of
 * running it at once.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

class PostDelayedClickListener implements DialogInterface.OnClickListener {
    private final TalkDetailsFragment owner;

    PostDelayedClickListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.handler.postDelayed(owner.dismissRunnable, 250L);
    }
}
