/*
 * A filter condition whose id also serves as its title, with a selected state that only code of
 * this package can change, as ThemeCheckRow does when its box changes.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

/**
 * An on/off condition of a filter, such as "withPhoto".
 */
public final class Match implements Item {
    private final String id;
    private boolean selected;

    public Match(String id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
