/*
 * Loads themes from the favourites table rather than from a themes table: buildQuery asks
 * FavouritesDatabase for rows of the Theme type whose state is in the list {4}, and every row,
 * whatever the kind, is read with fillFromListCursor. Text search is not offered and throws.
 */
package de.teldatix.android.eyeguidecf.themes;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class ThemeLoader extends BaseQuery {

    @Override
    protected Item createItem(ContentKind k, Cursor c) {
        Theme o = new Theme();
        o.fillFromListCursor(c);
        return o;
    }

    @Override
    protected SqlStatement buildSearchQuery(ContentKind k, String query) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Class getItemClass() {
        return Theme.class;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind k) {
        return FavouritesDatabase.FavouritesTable.buildSelectByTypeStates(getItemClass(), new Integer[]{4});
    }
}
