package de.teldatix.android.eyeguidecf.core.data.model.firm;

import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors linked to a theme or to any node below it; without a theme, all.
 */
public class FirmQuery extends EntityFetcher {
    private final String themeId;

    public FirmQuery() {
        this(null);
    }

    public FirmQuery(String themeId) {
        this.themeId = themeId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        if (themeId == null) {
            return;
        }
        // The theme and its descendants, through a recursive walk of THEMEN.
        sb.and();
        sb.column("FIRMEN", "ID");
        sb.in();
        sb.append("( WITH RECURSIVE TREE(ID) AS ( SELECT");
        sb.appendValue(themeId);
        sb.append("UNION SELECT THEMEN.ID FROM THEMEN, TREE WHERE THEMEN.PARENT_ID = TREE.ID )");
        sb.select(CursorHelper.qualify("FIRMEN_THEMEN_REL", "FIRMA_ID"));
        sb.from("FIRMEN_THEMEN_REL");
        sb.where();
        sb.append(CursorHelper.qualify("FIRMEN_THEMEN_REL", "THEMA_ID") + " IN ( SELECT ID FROM TREE ) )");
    }
}
