/*
 * Shows a sub-theme with a check box whose clicks set the sub-theme's selected field. When the box
 * is being checked and a validator is set, the validator gets the row and the values the sub-theme
 * would add; if it refuses, the box is unchecked again and the theme stays unchosen. Unchecking is
 * never validated.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;

import java.util.List;

/**
 * Row of a sub-theme that is chosen directly, by its check box or a tap on the row.
 */
final class ThemeSelectRow extends BaseItemView implements View.OnClickListener {

    /**
     * Decides whether more values may be chosen.
     */
    interface SelectionValidator {
        boolean validate(ThemeSelectRow target, List<String> selectedValues);
    }

    private final TextView title;
    private final CheckBox check;
    private SelectionValidator validator;
    private PersonListBuilder theme;

    ThemeSelectRow(View view) {
        super(view, 2);
        title = ViewFinder.findTextView(view, R.id.list_item_theme_check_text);
        check = ViewFinder.findView(view, R.id.list_item_theme_check_box);
        check.setOnClickListener(this);
    }

    void setValidator(SelectionValidator validator) {
        this.validator = validator;
    }

    @Override
    public void bind(Item item) {
        theme = (PersonListBuilder) item;
        title.setText(theme.getTitle());
        // Only clicks are listened to, not checked changes, so this setChecked does not write back
        // into the theme.
        check.setChecked(theme.selected);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled itself when its click listener runs, so isChecked gives
        // the new state the user asked for.
        boolean chosen = check.isChecked();
        if (chosen && validator != null
                && !validator.validate(this, Choice.selectedValuesOf(theme.getFilterTerm()))) {
            // Reverting the box keeps it in step with theme.selected, which is left unchanged on
            // refusal.
            check.setChecked(false);
            return;
        }
        theme.selected = chosen;
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
