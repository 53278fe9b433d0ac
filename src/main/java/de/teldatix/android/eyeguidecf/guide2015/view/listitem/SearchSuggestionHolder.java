/*
 * Shows a suggested search term by putting the item's title into the row's only text view; the row
 * has no logo.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

/**
 * List row for a suggested search term.
 */
public final class SearchSuggestionHolder extends BaseItemView {
    private final TextView text;

    SearchSuggestionHolder(View view) {
        super(view, 7);
        text = ViewFinder.findTextView(view, R.id.list_item_search_suggestion_text);
    }

    @Override
    public void bind(Item entity) {
        text.setText(entity.getTitle());
    }

    /**
     * The row has no picture, so there is nothing to bind.
     */
    @Override
    protected void bindLogo(Item entity) {
    }
}
