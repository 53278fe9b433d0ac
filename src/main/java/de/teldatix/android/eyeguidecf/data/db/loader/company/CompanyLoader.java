/*
 * Loads every row of FIRMEN as a Firm. queryAll builds the statement through the inherited
 * selectFrom, with all FIRMEN columns and ID as the key column. createItem turns each cursor row
 * into a Firm through Firm.load, and getItemClass reports Firm as the item type.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.company;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the favourite exhibitors.
 */
public class CompanyLoader extends EntityLoader {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Firm().load(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFrom("FIRMEN.*", "FIRMEN", "ID").build();
    }

    @Override
    public Class getItemClass() {
        return Firm.class;
    }
}
