package de.teldatix.android.eyeguidecf.core.data.model.base;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * A loader that can count its rows without reading them.
 */
public interface CountableLoader {
    SqlStatement buildCountQuery();
}
