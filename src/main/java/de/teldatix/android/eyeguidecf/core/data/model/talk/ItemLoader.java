package de.teldatix.android.eyeguidecf.core.data.model.talk;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads talks (VORTRAEGE) by time: all, or those at one of the given stands and linked to one of
 * the given themes. Subclasses add their own conditions in {@link #appendFilter(SqlBuilder)}.
 */
public class ItemLoader extends BaseQuery {
    protected final String[] standIds;
    protected final String[] themeIds;

    public ItemLoader() {
        this(null, null);
    }

    public ItemLoader(String[] standIds, String[] themeIds) {
        this.standIds = standIds;
        this.themeIds = themeIds;
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Talk().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("VORTRAEGE", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectFiltered("VORTRAEGE");
        sb.orderBy("VORTRAEGE", "BEGINN");
        sb.append(",");
        sb.column("VORTRAEGE", "S_ORDER");
        return sb.build();
    }

    /** Appends "AND ..." conditions on VORTRAEGE. */
    @Override
    protected void appendFilter(SqlBuilder sb) {
        if (standIds != null && standIds.length > 0) {
            appendRelation(sb, "VORTRAEGE_STAENDE_REL", "STAND_ID", Arrays.asList(standIds));
        }
        if (themeIds != null && themeIds.length > 0) {
            appendRelation(sb, "VORTRAEGE_THEMEN_REL", "THEMA_ID", Arrays.asList(themeIds));
        }
    }

    /** "AND VORTRAEGE.ID IN (SELECT VORTRAG_ID FROM table WHERE column IN (?,...))" */
    protected static void appendRelation(SqlBuilder sb, String table, String column, List<String> values) {
        appendRelation(sb, "VORTRAEGE", table, "VORTRAG_ID", column, values);
    }

    @Override
    public Class getItemClass() {
        return Talk.class;
    }
}
