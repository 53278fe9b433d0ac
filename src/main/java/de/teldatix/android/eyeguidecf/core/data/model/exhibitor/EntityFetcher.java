package de.teldatix.android.eyeguidecf.core.data.model.exhibitor;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads exhibitors (FIRMEN) in their order: all, or those whose name contains a text, that have
 * one of the given stands, or a stand in one of the given halls. Subclasses add their own
 * conditions in {@link #appendFilter(SqlBuilder)}.
 */
public class EntityFetcher extends BaseQuery {
    protected final String text;
    protected final String[] standIds;
    protected final String[] halls;

    public EntityFetcher() {
        this(null, null, null);
    }

    public EntityFetcher(String text, String[] standIds, String[] halls) {
        this.text = text;
        this.standIds = standIds;
        this.halls = halls;
    }

    /** True when the list is limited to some exhibitors. */
    public boolean isFiltered() {
        return !TextUtils.isEmpty(text) || (standIds != null && standIds.length > 0)
                || (halls != null && halls.length > 0);
    }

    /** The exhibitors with these ids that exist. */
    @SuppressWarnings("unchecked")
    public List<Firm> fetchByIds(List<String> ids) {
        SqlBuilder sb = selectAllFrom("FIRMEN");
        sb.where();
        sb.equal("FIRMEN", "ID", ids);
        return (List<Firm>) (List) run(sb.build(), ContentKind.LIST);
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Firm().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("FIRMEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFiltered("FIRMEN").orderBy("FIRMEN", "S_ORDER").build();
    }

    /** Appends "AND ..." conditions on FIRMEN. */
    @Override
    protected void appendFilter(SqlBuilder sb) {
        if (!TextUtils.isEmpty(text)) {
            sb.and();
            sb.like("FIRMEN", "NAME", "%" + text + "%");
        }
        if (standIds != null && standIds.length > 0) {
            appendRelation(sb, "FIRMEN_STAENDE_REL", "STAND_ID", Arrays.asList(standIds));
        }
        if (halls != null && halls.length > 0) {
            beginStandQuery(sb, "STAENDE", CursorHelper.qualify("STAENDE", "ID"));
            sb.equal("STAENDE", "HALLE", Arrays.asList(halls));
            sb.append(")");
        }
    }

    /**
     * "AND FIRMEN.ID IN (SELECT FIRMEN_STAENDE_REL.FIRMA_ID FROM FIRMEN_STAENDE_REL, tables WHERE
     * FIRMEN_STAENDE_REL.STAND_ID = standColumn AND": the caller appends its condition on the tables
     * and ")".
     */
    protected static void beginStandQuery(SqlBuilder sb, String tables, String standColumn) {
        sb.and();
        sb.column("FIRMEN", "ID");
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify("FIRMEN_STAENDE_REL", "FIRMA_ID"));
        sb.from("FIRMEN_STAENDE_REL, " + tables);
        sb.where();
        sb.column("FIRMEN_STAENDE_REL", "STAND_ID");
        sb.append("=");
        sb.append(standColumn);
        sb.and();
    }

    /** "AND FIRMEN.ID IN (SELECT FIRMA_ID FROM FIRMEN_THEMEN_REL WHERE THEMA_ID IN (?,...))" */
    protected static void appendThemes(SqlBuilder sb, List<String> themeIds) {
        appendRelation(sb, "FIRMEN_THEMEN_REL", "THEMA_ID", themeIds);
    }

    /** "AND FIRMEN.ID IN (SELECT FIRMA_ID FROM table WHERE column IN (?,...))" */
    protected static void appendRelation(SqlBuilder sb, String table, String column, List<String> values) {
        appendRelation(sb, "FIRMEN", table, "FIRMA_ID", column, values);
    }

    @Override
    public Class getItemClass() {
        return Firm.class;
    }
}
