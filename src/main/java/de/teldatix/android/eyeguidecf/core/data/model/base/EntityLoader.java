package de.teldatix.android.eyeguidecf.core.data.model.base;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;

/**
 * Loads the entities of one class that are favourites: the rows of the entity table joined with
 * their FAVOURITES rows.
 */
public abstract class EntityLoader extends BaseQuery {

    /** "FAVOURITES.ENTITY_ID = table.idColumn AND FAVOURITES.ENTITY_TYPE = ?" for this class. */
    protected void appendFavouriteCondition(SqlBuilder builder, String table, String idColumn) {
        builder.append(CursorHelper.qualify("FAVOURITES", "ENTITY_ID"));
        builder.append("=");
        builder.column(table, idColumn);
        builder.and();
        builder.equal("FAVOURITES", "ENTITY_TYPE", EntityType.of(getItemClass()).toString());
    }

    /** "SELECT columns FROM table, FAVOURITES WHERE" and the favourite condition, in favourites order. */
    protected SqlBuilder selectFrom(String columns, String table, String idColumn) {
        SqlBuilder builder = new SqlBuilder();
        builder.select(columns);
        builder.from(table + ", FAVOURITES");
        builder.where();
        appendFavouriteCondition(builder, table, idColumn);
        builder.orderBy("FAVOURITES", "S_ORDER");
        return builder;
    }

    protected SqlBuilder buildQuery(String columns, String table, String idColumn) {
        return selectFrom(columns, table, idColumn);
    }
}
