/*
 * Narrows the person query of PersonFetcher to persons whose PERSONEN.FIRMA_ID equals the
 * exhibitor id given to the constructor.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.person;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the persons working for an exhibitor (PERSONEN.FIRMA_ID).
 */
public class PersonGroupLoader extends PersonFetcher {
    private final String companyId;

    public PersonGroupLoader(String companyId) {
        this.companyId = companyId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // The condition is joined with AND because it extends the WHERE clause that the base query
        // has already started.
        sb.and();
        sb.equal("PERSONEN", "FIRMA_ID", companyId);
    }
}
