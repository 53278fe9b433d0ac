/*
 * Loads the exhibitors that LIZENZEN_FIRMEN_REL links to one licence. It keeps EntityFetcher's
 * FIRMEN query and order but puts its own condition in place of the base filter.
 */
package de.teldatix.android.eyeguidecf.core.data.model.exhibitor;

import java.util.Collections;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors that hold a licence.
 */
public class ExhibitorSource extends EntityFetcher {
    private final String licenseId;

    public ExhibitorSource(String licenseId) {
        this.licenseId = licenseId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // The licence becomes a one-element list, so only exhibitors paired with that LIZENZ_ID
        // remain.
        appendRelation(sb, "LIZENZEN_FIRMEN_REL", "LIZENZ_ID", Collections.singletonList(licenseId));
    }
}
