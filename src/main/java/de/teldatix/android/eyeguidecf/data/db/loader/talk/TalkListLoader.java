/*
 * Narrows the talk query of ItemLoader to the talks whose VORTRAEGE.FIRMA_ID equals the exhibitor
 * id given to the constructor.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the talks an exhibitor holds.
 */
public class TalkListLoader extends ItemLoader {
    private final String companyId;

    public TalkListLoader(String companyId) {
        this.companyId = companyId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // The condition is joined with AND because it extends the WHERE clause that the base query
        // has already started.
        sb.and();
        sb.equal("VORTRAEGE", "FIRMA_ID", companyId);
    }
}
