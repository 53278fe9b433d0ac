package de.teldatix.android.eyeguidecf.data.dao;

import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;

/**
 * Changes to the favourites table that the favourites takeover after an update makes.
 */
public final class FavouritesDao {
    private static FavouritesDao instance;

    private FavouritesDao() {
    }

    public static synchronized FavouritesDao getInstance() {
        if (instance == null) {
            instance = new FavouritesDao();
        }
        return instance;
    }

    /** Removes the exhibitor from the favourites. */
    public void removeFirm(Firm firm) {
        // buildSelectByEntity builds the DELETE of the entity's row
        SqlStatement delete = FavouritesDatabase.FavouritesTable.buildSelectByEntity(Firm.class, firm.getId());
        Database.getInstance().execute(delete.sql(), delete.args());
        AppContext.getInstance().onFavouriteChanged(firm.getId(), Firm.class, 0);
    }
}
