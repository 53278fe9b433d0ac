/*
 * Tells BaseQuery how to read licences. queryAll and queryById supply the SQL on LIZENZEN, and
 * createItem turns each cursor row into a LicenseEntry.
 */
package de.teldatix.android.eyeguidecf.core.data.model.license;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the licences (LIZENZEN) in their order, or one by id.
 */
public class LicenseProvider extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new LicenseEntry().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("LIZENZEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // The SQL sorts by S_ORDER, the same column LicenseEntry returns as its sort key.
        return selectAllFrom("LIZENZEN").orderBy("LIZENZEN", "S_ORDER").build();
    }

    @Override
    public Class getItemClass() {
        return LicenseEntry.class;
    }
}
