package de.teldatix.android.eyeguidecf.data.db.loader.person;

import android.database.Cursor;

import java.util.Collections;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;

/**
 * Loads persons (PERSONEN) in their order, or one by id. Subclasses add their own conditions in
 * {@link #appendFilter(SqlBuilder)}.
 */
public class PersonFetcher extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Person().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("PERSONEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFiltered("PERSONEN").orderBy("PERSONEN", "S_ORDER").build();
    }

    /** "AND PERSONEN.ID IN (SELECT PERSON_ID FROM table WHERE column IN (?))" */
    protected static void appendRelation(SqlBuilder sb, String table, String column, String value) {
        appendRelation(sb, "PERSONEN", table, "PERSON_ID", column, Collections.singletonList(value));
    }

    @Override
    public Class getItemClass() {
        return Person.class;
    }
}
