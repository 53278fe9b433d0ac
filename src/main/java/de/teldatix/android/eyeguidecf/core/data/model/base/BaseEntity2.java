package de.teldatix.android.eyeguidecf.core.data.model.base;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;

/**
 * An entity with flags that can be searched, sorted and kept as a favourite.
 */
public abstract class BaseEntity2 extends BaseEntity {
    /** FLAGS value of an entity that may not become a favourite. */
    public static final int FLAG_NO_FAVOURITE = 2048;

    protected int flags;
    protected Object extra;

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isFlagged() {
        return flags != 0;
    }

    public String getSearchText() {
        return getTitle();
    }

    public String getSortKey() {
        return getTitle();
    }

    public String getDisplayTitle() {
        return getTitle();
    }

    public String getLinkUrl() {
        return null;
    }

    public boolean hasDetails() {
        return true;
    }

    public Class getItemType() {
        return getClass();
    }

    public Class getEntityClass() {
        return getItemType();
    }

    /** The favourite type of the entity, or null. */
    public EntityType getType() {
        return EntityType.of(getEntityClass());
    }

    public String getEntityId() {
        return getId();
    }

    public Class getEntityType() {
        return getEntityClass();
    }

    public String getSourceId() {
        return getId();
    }

    public String getLanguage() {
        return StorageManager.INSTANCE.getLanguage();
    }

    /** True when the entity's class is kept in the favourites and its flags allow it. */
    public boolean isFavorable() {
        return EntityType.of(getEntityClass()) != null && !hasFlag(FLAG_NO_FAVOURITE);
    }

    public boolean isSavable() {
        return isFavorable();
    }

    /**
     * The STATE of the entity's favourite row (4 kept, 8 done), or 0 when it is no favourite.
     */
    public int getFavoriteState() {
        SqlStatement statement = FavouritesDatabase.buildStateQuery(getEntityId(), getEntityClass());
        Cursor cursor = Database.getInstance().query(statement.sql(), statement.args());
        try {
            return cursor.moveToFirst() ? CursorHelper.getInt(cursor, "FAV_STATE", 0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the entity to the favourites (state 4, see newFavouriteState) or removes it, and returns
     * the new state. An entity listed only for its notes (state 2) is checked, not removed.
     */
    public int toggleFavorite() {
        SqlStatement statement;
        int state;
        if (getFavoriteState() == 2) {
            state = newFavouriteState();
            statement = FavouritesDatabase.FavouritesTable.buildUpdateState(getEntityId(), getEntityClass(),
                    Integer.valueOf(state), null);
        } else if (getFavoriteState() == 0) {
            state = newFavouriteState();
            statement = FavouritesDatabase.FavouritesTable.buildInsertFavourite(getEntityId(), getEntityClass(),
                    getTitle(), Integer.valueOf(state), null);
        } else {
            state = 0;
            // This "select" builds the DELETE of the entity's row.
            statement = FavouritesDatabase.FavouritesTable.buildSelectByEntity(getEntityClass(), getEntityId());
        }
        Database.getInstance().execute(statement.sql(), statement.args());
        // the listeners (lists, map, the talk reminders) hear of the new state
        AppContext.getInstance().onFavouriteChanged(getEntityId(), getEntityClass(), state);
        return state;
    }

    /** The state of a new favourite: 4, checked. */
    protected int newFavouriteState() {
        return 4;
    }

    public boolean isFavorite() {
        return (getFavoriteState() & (4 | 8)) != 0;
    }

    /** Adds the term to the search text, separated by a space. */
    protected static String appendSearchTerm(String text, String term) {
        if (TextUtils.isEmpty(term)) {
            return text;
        }
        return TextUtils.isEmpty(text) ? term : text + " " + term;
    }

    /** Joins two display parts with ", ", leaving out an empty one. */
    protected static String combine(String first, String second) {
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return TextUtils.isEmpty(first) ? second : first + ", " + second;
    }
}
