/*
 * Narrows an item query to VORTRAEGE rows whose PARENT_ID equals the given id. A null id writes "=
 * NULL", so no row matches.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the sessions of a talk.
 */
public class TalkSetLoader extends ItemLoader {
    private final String parentId;

    public TalkSetLoader(String parentId) {
        this.parentId = parentId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        sb.and();
        sb.equal("VORTRAEGE", "PARENT_ID", parentId);
    }
}
