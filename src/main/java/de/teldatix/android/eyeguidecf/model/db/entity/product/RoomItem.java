package de.teldatix.android.eyeguidecf.model.db.entity.product;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the products linked to a theme. Subclasses for other tables give the subquery of the
 * linked ids in {@link #buildSelect(SqlBuilder)}.
 */
public class RoomItem extends ProductLoader {
    protected final String themeId;

    public RoomItem(String themeId) {
        this.themeId = themeId;
    }

    /** Appends the select of the ids of the products linked to the theme. */
    protected SqlBuilder buildSelect(SqlBuilder builder) {
        builder.select(CursorHelper.qualify("PRODUKTE_THEMEN_REL", "PRODUKT_ID"));
        builder.from("PRODUKTE_THEMEN_REL");
        builder.where();
        builder.equal("PRODUKTE_THEMEN_REL", "THEMA_ID", themeId);
        return builder;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectAll(kind);
        sb.where();
        sb.column(getTableName(), "ID");
        sb.in();
        sb.append("(");
        buildSelect(sb);
        sb.append(")");
        sb.orderBy(getTableName(), "S_ORDER");
        return sb.build();
    }
}
