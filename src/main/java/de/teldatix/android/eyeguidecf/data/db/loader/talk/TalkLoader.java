/*
 * Loads the talks of VORTRAEGE that appendFavouriteCondition selects through the FAVOURITES table,
 * ordered by their BEGINN column. createItem reads each row into a Talk, and getItemClass reports
 * Talk as the item type.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the favourite talks by time.
 */
public class TalkLoader extends EntityLoader {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Talk().load(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("VORTRAEGE.*");
        // With two tables in FROM, every talk would be paired with every FAVOURITES row unless a
        // condition restricts them. appendFavouriteCondition adds that condition on VORTRAEGE.ID.
        sb.from("VORTRAEGE, FAVOURITES");
        sb.where();
        appendFavouriteCondition(sb, "VORTRAEGE", "ID");
        sb.orderBy("VORTRAEGE", "BEGINN");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return Talk.class;
    }
}
