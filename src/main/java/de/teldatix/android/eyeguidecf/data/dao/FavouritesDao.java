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

    /**
     * Takes the exhibitor over from the old favourites file: it becomes a favourite (state 4). The
     * takeover offers only exhibitors that the favourites table does not hold yet.
     */
    public void removeFirm(Firm firm) {
        SqlStatement insert = FavouritesDatabase.FavouritesTable.buildInsertFavourite(firm.getId(), Firm.class,
                firm.getTitle(), 4, null);
        Database.getInstance().execute(insert.sql(), insert.args());
        AppContext.getInstance().onFavouriteChanged(firm.getId(), Firm.class, 4);
    }
}
