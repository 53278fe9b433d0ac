/*
 * Finds the map elements (KARTENELEMENTE rows) of the stands linked to one firm, product or talk.
 * The constructor picks the relation table and entity column from the entity class, and buildQuery
 * chains two IN subqueries: entity → stand ids in that relation table → element ids in
 * STAENDE_KARTENELEMENTE_REL. Rows load as MapElement whatever the content kind. No map or type
 * filter applies, and lookup by id throws UnsupportedOperationException.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class StandRelationQuery extends BaseQuery {

    private final String entityId;
    private final String entityColumn;
    private final String relationTable;
    private final String standColumn;

    /**
     * Firm maps to FIRMEN_STAENDE_REL/FIRMA_ID, Talk to VORTRAEGE_STAENDE_REL/VORTRAG_ID and
     * Product to PRODUKTE_STAENDE_REL/PRODUKT_ID, all with STAND_ID as the stand column. Any other
     * class throws RuntimeException, so an unsupported query fails at construction.
     */
    public StandRelationQuery(String entityId, Class entityClass) {
        this.entityId = entityId;
        if (entityClass.equals(Firm.class) || entityClass.equals(Product.class) || entityClass.equals(Talk.class)) {
            if (entityClass.equals(Firm.class)) {
                relationTable = "FIRMEN_STAENDE_REL";
                standColumn = "STAND_ID";
                entityColumn = "FIRMA_ID";
            } else if (entityClass.equals(Talk.class)) {
                relationTable = "VORTRAEGE_STAENDE_REL";
                standColumn = "STAND_ID";
                entityColumn = "VORTRAG_ID";
            } else {
                relationTable = "PRODUKTE_STAENDE_REL";
                standColumn = "STAND_ID";
                entityColumn = "PRODUKT_ID";
            }
        } else {
            throw new RuntimeException("Invalid entity class, no stand relation exists for "
                    + entityClass.toString());
        }
    }

    @Override
    protected Item createEntity(ContentKind contentKind, Cursor cursor) {
        MapElement mapElement = new MapElement();
        mapElement.loadFrom(cursor);
        return mapElement;
    }

    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Class getEntityClass() {
        return MapElement.class;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        SqlBuilder selectBuilder = new SqlBuilder();
        selectBuilder.selectColumns("*");
        selectBuilder.from("KARTENELEMENTE");
        selectBuilder.where();

        selectBuilder.append(CursorHelper.qualifiedColumn("KARTENELEMENTE", "ID"));
        selectBuilder.in();
        selectBuilder.append("(");
        selectBuilder.selectColumns("KARTENELEMENT_ID");
        selectBuilder.from("STAENDE_KARTENELEMENTE_REL");
        selectBuilder.where();
        selectBuilder.append(CursorHelper.qualifiedColumn("STAENDE_KARTENELEMENTE_REL",
                "STAND_ID"));
        selectBuilder.in();
        selectBuilder.append("(");

        selectBuilder.selectColumns(standColumn);
        selectBuilder.from(relationTable);
        selectBuilder.where();
        selectBuilder.isEqual(relationTable, entityColumn, entityId);

        // Closes the STAND_ID subquery and then the KARTENELEMENT_ID subquery.
        selectBuilder.append("))");

        return selectBuilder.build();
    }
}
