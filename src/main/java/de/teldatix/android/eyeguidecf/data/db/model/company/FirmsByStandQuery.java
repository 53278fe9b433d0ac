/*
 * Narrows the exhibitor query through the stand link table to the rows whose KARTENELEMENT_ID
 * equals the given element id, which is bound as one value.
 */
package de.teldatix.android.eyeguidecf.data.db.model.company;

import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors at the stand of a map element.
 */
public class FirmsByStandQuery extends EntityFetcher {
    private final String elementId;

    public FirmsByStandQuery(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public boolean isFiltered() {
        return true;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        beginStandQuery(sb, "STAENDE_KARTENELEMENTE_REL",
                CursorHelper.qualify("STAENDE_KARTENELEMENTE_REL", "STAND_ID"));
        sb.equal("STAENDE_KARTENELEMENTE_REL", "KARTENELEMENT_ID", elementId);
        // No '(' is written in this hook, so this ')' closes a parenthesis from the text written
        // before it.
        sb.append(")");
    }
}
