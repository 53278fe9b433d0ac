/*
 * Narrows the person query of PersonFetcher to persons linked to the given exhibitor id through
 * FIRMEN_PERSONEN_REL.FIRMA_ID.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.person;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the contact persons of an exhibitor (FIRMEN_PERSONEN_REL).
 */
public class PersonSetLoader extends PersonFetcher {
    private final String companyId;

    public PersonSetLoader(String companyId) {
        this.companyId = companyId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // The link goes through the relation table, not through PERSONEN.FIRMA_ID as in
        // PersonGroupLoader.
        appendRelation(sb, "FIRMEN_PERSONEN_REL", "FIRMA_ID", companyId);
    }
}
