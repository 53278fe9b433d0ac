package de.teldatix.android.eyeguidecf.core.data.model.exhibitor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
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
        sb.and();
        sb.column("FIRMEN", "ID");
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify("LIZENZEN_FIRMEN_REL", "FIRMA_ID"));
        sb.from("LIZENZEN_FIRMEN_REL");
        sb.where();
        sb.equal("LIZENZEN_FIRMEN_REL", "LIZENZ_ID", licenseId);
        sb.append(")");
    }
}
