/*
 * Loads press releases from PRESSEINFOS as PressInfosEntity items, either all of them ordered by
 * S_ORDER or a single one by id. Each cursor row returned by queryAll or queryById is turned into
 * an entity through createItem.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.pressinfo;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the press releases (PRESSEINFOS) in their order, or one by id.
 */
public class PressInfoFactory extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new PressInfosEntity().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("PRESSEINFOS", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // Uses selectAllFrom, the unfiltered select, and adds no other condition, so the list
        // holds every row of PRESSEINFOS in S_ORDER order.
        return selectAllFrom("PRESSEINFOS").orderBy("PRESSEINFOS", "S_ORDER").build();
    }

    @Override
    public Class getItemClass() {
        return PressInfosEntity.class;
    }
}
