/*
 * Loads vehicles from the FAHRZEUGE table through EntityLoader. queryAll chooses ProductLoader's
 * list or detail column set by content kind and hands it to buildQuery with the ID column.
 * fromCursor then builds a Vehicle from each row with the matching populateList or populate call,
 * so the same kind steers both the columns and the fill.
 */
package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;

public final class VehicleQuery extends EntityLoader {

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        Product result;

        if (kind == ContentKind.LIST) {
            result = new Vehicle();
            result.populateList(cursor);
        } else {
            result = new Vehicle();
            result.populate(cursor);
        }

        return result;
    }

    @Override
    protected SqlStatement queryByKey(ContentKind kind, String key) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        // LIST selects listColumns and every other kind selects detailColumns, mirroring the
        // branch in fromCursor.
        final String columns = kind == ContentKind.LIST
                ? ProductLoader.listColumns(getTableName())
                : ProductLoader.detailColumns(getTableName());

        final SqlBuilder sb = buildQuery(columns, getTableName(), "ID");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return Vehicle.class;
    }

    /**
     * Passed both to the column helpers and to buildQuery in queryAll.
     */
    protected String getTableName() {
        return "FAHRZEUGE";
    }
}
