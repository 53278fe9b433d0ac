/*
 * Binds a separator item to a row that shows only the separator's title; the row has no logo, so
 * bindLogo does nothing.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

public final class CategorySeparatorHolder extends BaseItemView {
    final TextView title;

    public CategorySeparatorHolder(View view) {
        super(view, 1);
        this.title = ViewFinder.findTextView(view, R.id.list_item_category_separator_text);
    }

    @Override
    public void bind(Item item) {
        // The item must be a Separator; any other type fails the cast with a ClassCastException.
        this.title.setText(((Separator) item).getTitle());
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
