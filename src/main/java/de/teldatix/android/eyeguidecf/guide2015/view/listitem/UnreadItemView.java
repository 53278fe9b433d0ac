/*
 * Contact row that adds an unread-message badge. With unread messages the count is shown in place
 * of the mode image; otherwise the mode image is shown and the badge hidden. The background is
 * never tinted.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

public class UnreadItemView extends PersonItemView {

	protected final TextView badge;
	/**
	 * Looked up here on its own because PersonItemView does not extend FavoritableItemView.
	 */
	protected final ImageView modeImage;

	@Override
	protected int getBackgroundColor() {
		// 0 is fully transparent, so confirmed matches are not highlighted in this row.
		return 0;
	}

	public UnreadItemView(View v) {
		super(v, 14);

		badge = ViewFinder.findTextView(v, R.id.list_item_unread_badge);
		modeImage = ViewFinder.findImageView(v, R.id.static_ui_element_list_item_mode_image);
	}

	@Override
	public void bind(Item entity) {
		super.bind(entity);

		// Relies on super.bind having set entry. For example, 3 unread shows "3", while 0 or a
		// negative count shows the mode image.
		int unreadMessages = entry.unreadMessages;
		if (unreadMessages > 0) {
			badge.setText(Integer.toString(unreadMessages));
			badge.setVisibility(View.VISIBLE);
			modeImage.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.GONE);
			modeImage.setVisibility(View.VISIBLE);
		}
	}
}
