/*
 * Handles the cancel button of the chat's push-notification hint dialog; its click handler takes
 * no further action.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

class CancelPushListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelPushListener(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
