/*
 * On the confirm button, opens the settings URI built from the "fav" key through the owner's
 * listener, then closes the owner's splash.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class FavoriteConfirmListener implements DialogInterface.OnClickListener {
    private final TalkDetailsFragment owner;

    FavoriteConfirmListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.openUri(UriFactory.settingsUri("fav"));
        owner.dismissSplash();
    }
}
