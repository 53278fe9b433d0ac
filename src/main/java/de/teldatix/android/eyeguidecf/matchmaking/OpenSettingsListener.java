/*
 * Handles the open-settings button of the chat's push hint dialog by asking the fragment's
 * listener to open the settings URI for the common section.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class OpenSettingsListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    OpenSettingsListener(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.listener.openUri(UriFactory.settingsUri("common"));
    }
}
