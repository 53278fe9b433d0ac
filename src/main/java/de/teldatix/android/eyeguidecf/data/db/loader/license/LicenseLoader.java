/*
 * Loads every row of LIZENZEN as a LicenseEntry. queryAll builds the statement through the
 * inherited selectFrom, with all LIZENZEN columns and ID as the key column. createItem turns each
 * cursor row into a LicenseEntry through its load, and getItemClass reports that type.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.license;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the favourite licences.
 */
public class LicenseLoader extends EntityLoader {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new LicenseEntry().load(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFrom("LIZENZEN.*", "LIZENZEN", "ID").build();
    }

    @Override
    public Class getItemClass() {
        return LicenseEntry.class;
    }
}
