package de.teldatix.android.eyeguidecf.data.db.loader.person;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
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
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("PERSONEN");
        sb.where();
        sb.equal("PERSONEN", "ID", id);
        return sb.build();
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("PERSONEN.*");
        sb.from("PERSONEN");
        sb.where();
        sb.append("1 = 1");
        appendFilter(sb);
        sb.orderBy("PERSONEN", "S_ORDER");
        return sb.build();
    }

    /** Appends "AND ..." conditions on PERSONEN. */
    protected void appendFilter(SqlBuilder sb) {
    }

    /** "AND PERSONEN.ID IN (SELECT PERSON_ID FROM table WHERE column = ?)" */
    protected static void appendRelation(SqlBuilder sb, String table, String column, String value) {
        sb.and();
        sb.column("PERSONEN", "ID");
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify(table, "PERSON_ID"));
        sb.from(table);
        sb.where();
        sb.equal(table, column, value);
        sb.append(")");
    }

    @Override
    public Class getItemClass() {
        return Person.class;
    }
}
