/*
 * Gives the base query its BEWERTUNGEN statements and turns each row into a RatingsEntity. The
 * list holds the questions with no talk id together with those of the given talk.
 */
package de.teldatix.android.eyeguidecf.data.db.model.rating;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the rating questions of a talk: its own and those asked for every talk.
 */
public class RatingsLoader extends BaseQuery {
    private final String talkId;

    public RatingsLoader(String talkId) {
        this.talkId = talkId;
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new RatingsEntity().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("BEWERTUNGEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // Yields "... WHERE BEWERTUNGEN.VORTRAG_ID IS NULL OR BEWERTUNGEN.VORTRAG_ID = ? ORDER BY
        // BEWERTUNGEN.S_ORDER". A null talk id writes "= NULL", which leaves only the general
        // questions. A condition added with AND would bind tighter than the OR, so it would need
        // parentheses.
        SqlBuilder sb = selectAllFrom("BEWERTUNGEN");
        sb.where();
        sb.isNull("BEWERTUNGEN", "VORTRAG_ID");
        sb.or();
        sb.equal("BEWERTUNGEN", "VORTRAG_ID", talkId);
        sb.orderBy("BEWERTUNGEN", "S_ORDER");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return RatingsEntity.class;
    }
}
