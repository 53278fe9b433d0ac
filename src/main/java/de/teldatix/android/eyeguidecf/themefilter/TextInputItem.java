package de.teldatix.android.eyeguidecf.themefilter;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

/**
 * A text field of the filter dialog: its label and the text typed so far.
 */
final class TextInputItem implements Item {
    final String label;
    String value;

    TextInputItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String getId() {
        return label;
    }

    @Override
    public String getTitle() {
        return label;
    }
}
