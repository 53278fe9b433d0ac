package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * An item read from a row of the content database, known by its ID column.
 */
public abstract class BaseEntity implements Item {
    protected String id;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return getTitle();
    }
}
