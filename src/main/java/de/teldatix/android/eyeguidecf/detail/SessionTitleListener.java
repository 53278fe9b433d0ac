package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * The title or time of a session row: opens the talk's detail page.
 */
class SessionTitleListener implements View.OnClickListener {
    final BaseDetailFragment owner;
    final Talk talk;

    SessionTitleListener(BaseDetailFragment owner, Talk talk) {
        this.owner = owner;
        this.talk = talk;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.atStandUri(talk.getId()));
    }
}
