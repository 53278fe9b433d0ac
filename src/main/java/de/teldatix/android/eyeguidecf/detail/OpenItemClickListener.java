/*
 * Builds the URI with atStandUri from the stored talk's id and hands it to the talk screen's
 * listener.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Opens the detail page of the parent session.
 */
class OpenItemClickListener implements View.OnClickListener {
    private final TalkDetailsFragment owner;
    private final Talk item;

    OpenItemClickListener(TalkDetailsFragment owner, Talk item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.atStandUri(item.getId()));
    }
}
