/*
 * Narrows the exhibitor query through the stand link table. The link table is joined to
 * KARTENELEMENTE on the element id, and KARTEN_ID is tested against the given map ids with an IN
 * list.
 */
package de.teldatix.android.eyeguidecf.data.db.model.company;

import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors with a stand on one of the given maps.
 */
public class FirmFilter extends EntityFetcher {
    private final List<String> mapIds;

    public FirmFilter(List<String> mapIds) {
        this.mapIds = mapIds;
    }

    @Override
    public boolean isFiltered() {
        return true;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        beginStandQuery(sb, "STAENDE_KARTENELEMENTE_REL, KARTENELEMENTE",
                CursorHelper.qualify("STAENDE_KARTENELEMENTE_REL", "STAND_ID"));
        sb.column("STAENDE_KARTENELEMENTE_REL", "KARTENELEMENT_ID");
        sb.append("=");
        sb.column("KARTENELEMENTE", "ID");
        sb.and();
        // An empty list writes an IN group with no placeholders and binds no value.
        sb.equal("KARTENELEMENTE", "KARTEN_ID", mapIds);
        sb.append(")");
    }
}
