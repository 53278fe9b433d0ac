package de.teldatix.android.eyeguidecf.data.store;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

/**
 * The user's notes on entries: the note text, the picture notes, and the favourites row that makes
 * a noted entry show up among the favourites. Kept in the favourites tables
 * (FAVOURITES_NOTES, FAVOURITES_PIC_NOTES, FAVOURITES) attached to the content database.
 */
public final class NoteStore {
    /** Favourite state of an entry that is listed for its notes but not checked. */
    private static final int STATE_UNCHECKED = 2;

    private static NoteStore instance;

    private NoteStore() {
    }

    public static synchronized NoteStore getInstance() {
        if (instance == null) {
            instance = new NoteStore();
        }
        return instance;
    }

    /** The note text of the entry, or null when it has none. */
    public String getNote(String entityId, Class<?> entityType) {
        SqlStatement statement = FavouritesDatabase.FavouritesNotesTable.buildSelectByEntity(entityId, entityType);
        Cursor cursor = Database.getInstance().query(statement.sql(), statement.args());
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Records the picture file as a picture note of the entry. */
    public void addPictureNote(String entityId, Class<?> entityType, String title, String filePath) {
        SqlStatement statement = FavouritesDatabase.FavouritesPicNotesTable.buildInsertRow(entityId, entityType, filePath);
        Database.getInstance().execute(statement.sql(), statement.args());
        AnalyticsTracker.getInstance().trackPhotoAdded(entityType, entityId, title);
    }

    /**
     * Stores the text as the entry's note; an empty text removes the note, and the entry leaves the
     * favourites when it was listed only for its notes. Returns the entry's favourite state, 0 when
     * it is not listed.
     */
    public Integer saveNote(String entityId, Class<?> entityType, String title, String text) {
        SqlStatement delete = FavouritesDatabase.FavouritesNotesTable.buildDeleteByEntity(entityId, entityType);
        Database.getInstance().execute(delete.sql(), delete.args());
        if (text != null && text.length() > 0) {
            SqlStatement insert = FavouritesDatabase.FavouritesNotesTable.buildInsertRow(entityId, entityType, text);
            Database.getInstance().execute(insert.sql(), insert.args());
        }
        SqlStatement state = FavouritesDatabase.buildStateQuery(entityId, entityType);
        Cursor cursor = Database.getInstance().query(state.sql(), state.args());
        try {
            int listed = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
            if (listed == STATE_UNCHECKED && cursor.getInt(1) == 0 && cursor.getInt(2) == 0) {
                // buildSelectByEntity builds the DELETE of the entity's row
                SqlStatement unlist = FavouritesDatabase.FavouritesTable.buildSelectByEntity(entityType, entityId);
                Database.getInstance().execute(unlist.sql(), unlist.args());
                return 0;
            }
            return listed;
        } finally {
            cursor.close();
        }
    }

    /** Lists the entry among the favourites, unchecked, unless it is listed already. */
    public void addNoteEntry(String entityId, Class<?> entityType, String title) {
        SqlStatement state = FavouritesDatabase.buildStateQuery(entityId, entityType);
        Cursor cursor = Database.getInstance().query(state.sql(), state.args());
        boolean listed;
        try {
            listed = cursor.moveToFirst() && !cursor.isNull(0);
        } finally {
            cursor.close();
        }
        if (!listed) {
            SqlStatement insert = FavouritesDatabase.FavouritesTable.buildInsertFavourite(entityId, entityType, title,
                    STATE_UNCHECKED, null);
            Database.getInstance().execute(insert.sql(), insert.args());
        }
    }
}
