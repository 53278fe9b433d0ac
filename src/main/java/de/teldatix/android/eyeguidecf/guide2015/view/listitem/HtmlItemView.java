/*
 * Row holder for a theme page that shows only its name. The mode image is reset to an arrow unless
 * reorder is on.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

public final class HtmlItemView extends FavoritableItemView {

	final TextView pageText;

	public HtmlItemView(View v) {
		// View type 8.
		super(v, 8);

		pageText = ViewFinder.findTextView(v, R.id.list_item_html_page_text);
	}

	@Override
	public void bind(Item entity) {
		// This bind does not set the item field, so updateModeImage and the favorite click
		// handling are never wired up for these rows.
		Theme page = (Theme)entity;

		if (!isReorderEnabled()) {
			// Skipped while reordering so the drag-handle icon stays. This assumes the layout has
			// a mode image.
			modeImage.setImageResource(R.drawable.arrow_right);
		}

		pageText.setText(page.getName());
	}

	@Override
	protected void bindLogo(Item entity) {

	}
}
