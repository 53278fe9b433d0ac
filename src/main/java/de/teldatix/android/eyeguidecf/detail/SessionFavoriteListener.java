package de.teldatix.android.eyeguidecf.detail;

import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.util.DateUtils;

/**
 * The favourite icon of a session row: toggles the talk's favourite state and shows the new icon.
 */
class SessionFavoriteListener implements View.OnClickListener {
    final BaseDetailFragment owner;
    final Talk talk;

    SessionFavoriteListener(BaseDetailFragment owner, Talk talk) {
        this.owner = owner;
        this.talk = talk;
    }

    @Override
    public void onClick(View v) {
        ((ImageView) v).setImageResource(DateUtils.getFavoriteIcon(talk, talk.toggleFavorite()));
    }
}
