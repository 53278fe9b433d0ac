/*
 * Builds brand items for entity loading. createItem reads list fields for LIST and detail fields
 * for every other kind. The list query takes brand columns from MARKEN joined with FAVOURITES,
 * using the condition added by the inherited appendFavouriteCondition on MARKEN.ID.
 */
package de.teldatix.android.eyeguidecf.brands;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public class BrandLoader extends EntityLoader {

    @Override
    protected Item createItem(ContentKind kind, Cursor p_cursor) {
        if (kind == ContentKind.LIST)
            return new Brand().loadListFields(p_cursor);
        else
            return new Brand().loadDetailFields(p_cursor);
    }

    @Override
    protected SqlStatement buildDetailQuery(ContentKind kind, String p_itemId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected SqlStatement buildListQuery(ContentKind kind) {
        SqlBuilder builder = new SqlBuilder("select");
        // The column set comes from BrandQuery, so it lines up with what Brand's loaders read for
        // the same kind.
        builder.append((kind == ContentKind.LIST) ? BrandQuery.LIST_COLUMNS : BrandQuery.DETAIL_COLUMNS);
        builder.append("from");
        builder.append("MARKEN");
        builder.append(",");
        builder.append("FAVOURITES");
        // MARKEN and FAVOURITES are joined with a comma, so the WHERE clause added next is the
        // only thing that limits the rows. Without it, every brand would be paired with every
        // favourite row.
        builder.where();
        appendFavouriteCondition(builder, "MARKEN", "ID");
        return builder.build();
    }

    @Override
    public Class getEntityClass() {
        return Brand.class;
    }
}
