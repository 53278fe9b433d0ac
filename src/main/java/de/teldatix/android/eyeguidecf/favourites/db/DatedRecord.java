package de.teldatix.android.eyeguidecf.favourites.db;

import java.util.Date;

/**
 * Immutable holder of id, parent id, name and date.
 */
public final class DatedRecord {

    /**
     * The ids are boxed Integer, so either may be null.
     */
    private final Integer id;
    private final Integer parentId;
    private final String name;
    private final Date date;

    public DatedRecord(Integer id, Integer parentId, String name, Date date) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.date = date;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    /**
     * The stored Date object itself is returned, so a caller that changes it changes this record
     * too.
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * The record's whole count: the two counts it holds as id and parent id added, a null one
     * counting 0.
     */
    public int getCount() {
        return (this.id == null ? 0 : this.id) + (this.parentId == null ? 0 : this.parentId);
    }

}
