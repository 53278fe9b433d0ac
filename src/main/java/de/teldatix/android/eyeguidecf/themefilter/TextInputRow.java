/*
 * Binds a label and an editable text field to a TextInputItem and writes each edit, trimmed, into
 * the item's value. The row implements TextWatcher and hands itself to the field lookup. bind
 * detaches the item while it sets the field's text, so that the text set by code is not written
 * into any item. bindEntry and getEntry only hold a filter term entry for the caller to read back.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;

import java.util.Map;

/**
 * Row with a labelled text field for one filter term; the typed text goes to its item.
 */
final class TextInputRow extends BaseItemView implements TextWatcher {
    private final TextView label;
    private final EditText field;
    private TextInputItem item;
    private Map.Entry<Integer, FilterTerm> entry;

    TextInputRow(View view) {
        super(view, 1);
        label = ViewFinder.findTextView(view, R.id.list_item_filter_text_input_label);
        field = ViewFinder.findEditText(view, R.id.list_item_filter_text_input_field, this);
    }

    @Override
    public void bind(Item item) {
        // Clearing item first makes afterTextChanged, fired by the setText below, do nothing;
        // otherwise the previous item would receive the new item's text.
        this.item = null;
        label.setText(((TextInputItem) item).label);
        field.setText(((TextInputItem) item).value);
        // Assigned last, after the field shows the item's value, so only edits made from now on
        // reach it.
        this.item = (TextInputItem) item;
    }

    /**
     * The term (keyed by its label's string resource) that the text is written to.
     */
    void bindEntry(Map.Entry<Integer, FilterTerm> entry) {
        this.entry = entry;
    }

    Map.Entry<Integer, FilterTerm> getEntry() {
        return entry;
    }

    TextInputItem getItem() {
        return item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (item != null) {
            // Trimmed, e.g. "  abc " is stored as "abc" while the field still shows the spaces.
            item.value = s.toString().trim();
        }
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
