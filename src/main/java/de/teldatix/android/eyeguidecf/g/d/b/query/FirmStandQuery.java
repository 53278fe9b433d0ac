/*
 * Selects the map elements of one map that belong to stands of firms linked to a given theme. It
 * starts from MapElementQuery.buildBaseQuery, which with the mapId filter yields "WHERE
 * KARTENELEMENTE.KARTEN_ID = mapId", and then appends three nested IN subqueries. The chain is
 * element → stand (STAENDE_KARTENELEMENTE_REL) → firm (FIRMEN_STAENDE_REL) → theme
 * (FIRMEN_THEMEN_REL).
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class FirmStandQuery extends MapElementQuery {

    /**
     * Theme whose firms' stands are looked up; it is compared with FIRMEN_THEMEN_REL.THEMA_ID in
     * the innermost subquery.
     */
    final String themeId;

    public FirmStandQuery(String themeId, String mapId) {
        super(mapId);
        this.themeId = themeId;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = buildBaseQuery();
        // Joins the element-id condition to the map filter that buildBaseQuery already wrote after
        // WHERE.
        selectBuilder.and();
        selectBuilder.append(CursorHelper.qualifiedColumn("KARTENELEMENTE", "ID"));
        selectBuilder.in();
        selectBuilder.append("(");
        selectBuilder.selectColumns("KARTENELEMENT_ID");
        selectBuilder.from("STAENDE_KARTENELEMENTE_REL");
        selectBuilder.where();

        selectBuilder.append(CursorHelper.qualifiedColumn("STAENDE_KARTENELEMENTE_REL", "STAND_ID"));
        selectBuilder.in();
        selectBuilder.append("(");
        selectBuilder.selectColumns("STAND_ID");
        selectBuilder.from("FIRMEN_STAENDE_REL");
        selectBuilder.where();

        // Only stand relations whose S_ORDER is "01", empty or null.
        selectBuilder.append("(");
        selectBuilder.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "01");
        selectBuilder.or();
        selectBuilder.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "");
        selectBuilder.or();
        selectBuilder.isNull("FIRMEN_STAENDE_REL", "S_ORDER");
        selectBuilder.append(")");

        // The parentheses around the S_ORDER alternatives keep the ORs from binding to this AND.
        selectBuilder.and();

        selectBuilder.append(CursorHelper.qualifiedColumn("FIRMEN_STAENDE_REL", "FIRMA_ID"));
        selectBuilder.in();
        selectBuilder.append("(");
        selectBuilder.selectColumns("FIRMA_ID");
        selectBuilder.from("FIRMEN_THEMEN_REL");
        selectBuilder.where();

        selectBuilder.isEqual("FIRMEN_THEMEN_REL", "THEMA_ID", themeId);

        // Closes the three subqueries opened before the KARTENELEMENT_ID, STAND_ID and FIRMA_ID
        // selects, in that order; the S_ORDER group was already closed above.
        selectBuilder.append(")))");

        return selectBuilder.build();
    }
}
