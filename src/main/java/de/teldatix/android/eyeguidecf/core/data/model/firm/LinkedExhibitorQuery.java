package de.teldatix.android.eyeguidecf.core.data.model.firm;

import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors that share a link (LINKED_ID, the id of the main exhibitor), leaving out
 * the one with the given number or id.
 */
public class LinkedExhibitorQuery extends EntityFetcher {
    private final String number;
    private final String linkedId;

    public LinkedExhibitorQuery(String number, String linkedId) {
        this.number = number;
        this.linkedId = linkedId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        sb.and();
        sb.equal("FIRMEN", "LINKED_ID", linkedId);
        if (number != null) {
            // the exhibitor page passes its number, the list link (companies?id&mainId) its id
            sb.and();
            sb.appendValue(number);
            sb.append("NOT IN ( FIRMEN.NUMMER , FIRMEN.ID )");
        }
    }
}
