/*
 * Forms the base of the loaders that fetch resources linked to another record. buildQuery fixes
 * the statement shape, and subclasses supply tables, columns, filter conditions and ordering. Each
 * row becomes a Resource.
 */
package de.teldatix.android.eyeguidecf.resource;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

abstract class ResourceLoader extends BaseQuery
{
    @Override
    protected Item parseRow(ContentKind kind, Cursor cursor)
    {
        // Rows become plain Resource objects, so the extra relation columns that subclasses select
        // are not kept.
        return new Resource().fromCursor(cursor);
    }

    @Override
    protected SqlStatement buildQuery(ContentKind kind)
    {
        SqlBuilder builder = new SqlBuilder();
        builder.select(getColumns());
        builder.from(getTables());
        // The WHERE keyword is emitted here, so addFilter appends bare conditions, and addOrder
        // runs after them so ORDER BY follows the conditions.
        builder.where();
        addFilter(builder);
        addOrder(builder);
        return builder.build();
    }

    @Override
    public Class getItemClass()
    {
        return Resource.class;
    }

    protected abstract void addOrder(SqlBuilder builder);

    @Override
    protected SqlStatement buildFilteredQuery(ContentKind contentKind, String filter)
    {
        // Subclasses do not override this, so no loader here has a filtered query.
        return null;
    }

    protected abstract void addFilter(SqlBuilder builder);

    protected abstract String[] getTables();

    protected abstract String[] getColumns();
}
