package de.teldatix.android.eyeguidecf.content.query;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;

/**
 * Loads the innovations shown at the stands of a hall; the hall "*" stands for every hall.
 */
public class ContentQuery extends ProductLoader {
    private final String hall;

    public ContentQuery(String hall) {
        this.hall = hall;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectAll(kind);
        sb.where();
        sb.append(CursorHelper.qualify("PRODUKTE", "FLAGS") + " & " + Product.FLAG_INNOVATION + " <> 0");
        if (!"*".equals(hall)) {
            sb.and();
            sb.column("PRODUKTE", "ID");
            sb.in();
            sb.append("(");
            sb.select(CursorHelper.qualify("PRODUKTE_STAENDE_REL", "PRODUKT_ID"));
            sb.from("PRODUKTE_STAENDE_REL, STAENDE");
            sb.where();
            sb.column("PRODUKTE_STAENDE_REL", "STAND_ID");
            sb.append("=");
            sb.column("STAENDE", "ID");
            sb.and();
            sb.equal("STAENDE", "HALLE", hall);
            sb.append(")");
        }
        sb.orderBy("PRODUKTE", "S_ORDER");
        return sb.build();
    }
}
