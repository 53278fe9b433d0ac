package de.teldatix.android.eyeguidecf.data.db.content.talks;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the examinations of the family guide (UNTERSUCHUNGEN, in the columns of the talks) by
 * time, as talks.
 */
public class ItemLoader extends de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader {

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("UNTERSUCHUNGEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectAllFrom("UNTERSUCHUNGEN");
        sb.orderBy("UNTERSUCHUNGEN", "BEGINN");
        return sb.build();
    }
}
