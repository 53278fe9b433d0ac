package de.teldatix.android.eyeguidecf.db;

import de.teldatix.android.eyeguidecf.favourites.db.DatedRecord;

import java.util.List;

/**
 * Hears the favourite counts per list (AppContext.getFavoriteRecords) each time they are read anew
 * after a change, on the main thread.
 */
public interface LoadListener {

    void onLoaded(List<DatedRecord> result);
}
