/*
 * Loads every row of PERSONEN as a Person. queryAll builds the statement through the inherited
 * selectFrom, with all PERSONEN columns and ID as the key column. createItem turns each cursor row
 * into a Person through Person.load, and getItemClass reports Person as the item type.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.person;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;

/**
 * Loads the favourite persons.
 */
public class PersonDetailLoader extends EntityLoader {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Person().load(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFrom("PERSONEN.*", "PERSONEN", "ID").build();
    }

    @Override
    public Class getItemClass() {
        return Person.class;
    }
}
