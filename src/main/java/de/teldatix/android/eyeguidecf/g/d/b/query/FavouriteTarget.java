/*
 * Narrows the map-element query of one map to the elements linked to favourite stands, using an IN
 * subquery over STAENDE_KARTENELEMENTE_REL. The stand ids in that subquery come from
 * RoundTripQuery.selectFavouriteStands.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.modules.data.content.query.RoundTripQuery;

/**
 * Loads the stand elements on a map of the exhibitors that are favourites, at their main stands.
 */
public class FavouriteTarget extends MapElementQuery {
    public FavouriteTarget(String mapId) {
        super(mapId);
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder sb = buildBaseQuery();
        // and() adds to the conditions of the base query, so only elements that pass both are
        // returned.
        sb.and();
        sb.append(CursorHelper.qualifiedColumn("KARTENELEMENTE", "ID"));
        sb.in();
        sb.append("(");
        sb.select("KARTENELEMENT_ID");
        sb.from("STAENDE_KARTENELEMENTE_REL");
        sb.where();
        sb.append(CursorHelper.qualifiedColumn("STAENDE_KARTENELEMENTE_REL", "STAND_ID"));
        sb.in();
        sb.append("(");
        RoundTripQuery.selectFavouriteStands(sb);
        // Closes both the favourite-stand subquery and the element subquery.
        sb.append("))");
        return sb.build();
    }
}
