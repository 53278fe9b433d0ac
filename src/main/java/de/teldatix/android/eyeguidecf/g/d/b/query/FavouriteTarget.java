package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;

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
        sb.select("STAND_ID");
        sb.from("FIRMEN_STAENDE_REL");
        sb.where();
        sb.append("(");
        sb.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "01");
        sb.or();
        sb.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "");
        sb.or();
        sb.isNull("FIRMEN_STAENDE_REL", "S_ORDER");
        sb.append(")");
        sb.and();
        sb.append(CursorHelper.qualifiedColumn("FIRMEN_STAENDE_REL", "FIRMA_ID"));
        sb.in();
        sb.append("(");
        sb.select("ENTITY_ID");
        sb.from("FAVOURITES");
        sb.where();
        sb.isEqual("FAVOURITES", "ENTITY_TYPE", EntityType.of(Firm.class).toString());
        sb.append(")))");
        return sb.build();
    }
}
