/*
 * Loads every row of PRESSEINFOS as a PressInfosEntity. queryAll builds the statement through the
 * inherited selectFrom, with all PRESSEINFOS columns and ID as the key column. createItem turns
 * each cursor row into a PressInfosEntity through its load, and getItemClass reports that type.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.pressinfo;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the favourite press releases.
 */
public class PressInfoDetailLoader extends EntityLoader {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new PressInfosEntity().load(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFrom("PRESSEINFOS.*", "PRESSEINFOS", "ID").build();
    }

    @Override
    public Class getItemClass() {
        return PressInfosEntity.class;
    }
}
