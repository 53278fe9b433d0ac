/*
 * Binds a Talk to a row with a mode image, a title and an info line made of its time range and its
 * room. A fixed icon given at construction replaces the favourite-mode image; without one, the
 * base class updates that image. Neither happens while reordering is enabled.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.util.DateUtils;

/**
 * List row for a Talk: its title, its time and its room.
 */
public final class TalkHolder extends FavoritableItemView {
    private final TextView text;
    private final TextView info;
    private final int iconRes;

    TalkHolder(View view) {
        // -1 means no fixed icon, so bind falls back to updateModeImage.
        this(view, -1);
    }

    /**
     * With an icon (above 0) the row shows it in place of the favourite icon.
     */
    public TalkHolder(View view, int iconRes) {
        super(view, 5);
        text = ViewFinder.findTextView(view, R.id.list_item_talk_text);
        info = ViewFinder.findTextView(view, R.id.list_item_talk_info);
        this.iconRes = iconRes;
    }

    @Override
    public void bind(Item entity) {
        Talk talk = (Talk) entity;
        item = talk;
        if (!isReorderEnabled()) {
            if (iconRes > 0) {
                getModeImage().setImageResource(iconRes);
                getModeImage().setVisibility(View.VISIBLE);
            } else {
                updateModeImage();
            }
        }
        text.setText(talk.getTitle());
        String time = talk.getStartDate() != null
                ? DateUtils.formatDateRange(talk.getStartDate(), talk.getEndDate(), true) : null;
        String room = talk.getRoom();
        // Time "T" and room "R" give "T, R"; either one alone stands by itself, and with neither
        // the line may be null.
        String line = TextUtils.isEmpty(room) ? time : (TextUtils.isEmpty(time) ? room : time + ", " + room);
        ItemIcons.setTextOrHide(line, info);
    }

    @Override
    protected void bindLogo(Item entity) {
    }
}
