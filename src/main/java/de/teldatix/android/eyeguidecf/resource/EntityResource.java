/*
 * Represents a Resource row that also carries ENTITY_ID and ENTITY_TYPE. The fromCursor method
 * fills these two fields and then the inherited resource fields, and getEntityClass turns the type
 * string into a class through EntityType.
 */
package de.teldatix.android.eyeguidecf.resource;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

public class EntityResource extends Resource
{
    private String entityId;
    private String entityType;

    @Override
    public String getTitle()
    {
        return title;
    }

    public Class getEntityClass()
    {
        return EntityType.fromType(entityType).getEntityClass();
    }

    public String getEntityId()
    {
        return entityId;
    }

    public String getEntityType()
    {
        return entityType;
    }

    @Override
    public EntityResource fromCursor(Cursor cursor)
    {
        // The two entity columns are read here, then super.fromCursor fills id, title, url, size
        // and thumbnail on the same instance, which is returned.
        entityId = CursorHelper.get(cursor, "ENTITY_ID", "");
        entityType = CursorHelper.get(cursor, "ENTITY_TYPE", "");
        super.fromCursor(cursor);
        return this;
    }
}
