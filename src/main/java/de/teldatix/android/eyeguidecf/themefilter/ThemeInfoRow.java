package de.teldatix.android.eyeguidecf.themefilter;

import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;

import java.util.List;

/**
 * Row of a theme that opens a list: its title and how many values are chosen below it.
 */
final class ThemeInfoRow extends BaseItemView {
    private final TextView title;
    private final TextView info;
    private PersonListBuilder theme;

    ThemeInfoRow(View view) {
        super(view, 0);
        title = ViewFinder.findTextView(view, R.id.list_item_theme_info_text);
        info = ViewFinder.findTextView(view, R.id.list_item_theme_info_values);
    }

    @Override
    public void bind(Item item) {
        theme = (PersonListBuilder) item;
        title.setText(theme.getTitle());
        List<String> values = theme.getSelectedValues();
        if (values.isEmpty()) {
            info.setVisibility(View.GONE);
        } else {
            info.setText(view.getContext().getString(R.string.filter_selected_count, values.size()));
            info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the theme's choice again, after its list was edited.
     */
    void reset() {
        if (theme != null) {
            bind(theme);
        }
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
