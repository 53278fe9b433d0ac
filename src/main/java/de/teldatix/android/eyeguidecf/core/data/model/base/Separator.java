/*
 * Makes a list section heading whose title is also its id and, through Item's default, its key; it
 * can't be selected.
 */
package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * The heading row of a list section.
 */
public class Separator implements Item {
    private final String title;

    public Separator(String title) {
        this.title = title;
    }

    @Override
    public String getId() {
        // Two headings with the same title get the same id.
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
