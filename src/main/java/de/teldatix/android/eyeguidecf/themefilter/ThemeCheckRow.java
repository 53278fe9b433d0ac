/*
 * Shows a Match as a title and check box and keeps the Match's selected state in step with the
 * box. A tap anywhere on the row toggles the box, and the box's change listener writes the new
 * state into the bound Match.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;

/**
 * Row of an on/off condition; a tap anywhere on it switches the condition.
 */
final class ThemeCheckRow extends BaseItemView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private final TextView title;
    private final CheckBox check;
    Match match;

    ThemeCheckRow(View view) {
        super(view, 3);
        title = ViewFinder.findTextView(view, R.id.list_item_theme_check_text);
        check = ViewFinder.findView(view, R.id.list_item_theme_check_box);
        view.setOnClickListener(this);
    }

    @Override
    public void bind(Item item) {
        match = (Match) item;
        // The listener is removed while the box is set from the Match, so binding does not call
        // back into setSelected.
        check.setOnCheckedChangeListener(null);
        title.setText(match.getTitle());
        check.setChecked(match.isSelected());
        check.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // toggle fires onCheckedChanged, so a tap on the row and a tap on the box take the same
        // path to setSelected.
        check.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        match.setSelected(checked);
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
