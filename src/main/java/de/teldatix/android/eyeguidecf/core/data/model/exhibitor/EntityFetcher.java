package de.teldatix.android.eyeguidecf.core.data.model.exhibitor;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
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
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("FIRMEN");
        sb.where();
        sb.equal("FIRMEN", "ID", ids);
        return (List<Firm>) (List) run(sb.build(), ContentKind.LIST);
    }

    protected ArrayList<Item> run(SqlStatement statement, ContentKind kind) {
        ArrayList<Item> items = new ArrayList<Item>();
        Cursor cursor = de.teldatix.android.eyeguidecf.data.db.sql.Database.getInstance()
                .query(statement.sql(), statement.args());
        try {
            while (cursor.moveToNext()) {
                items.add(createItem(kind, cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Firm().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("FIRMEN");
        sb.where();
        sb.equal("FIRMEN", "ID", id);
        return sb.build();
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("FIRMEN.*");
        sb.from("FIRMEN");
        sb.where();
        sb.append("1 = 1");
        appendFilter(sb);
        sb.orderBy("FIRMEN", "S_ORDER");
        return sb.build();
    }

    /** Appends "AND ..." conditions on FIRMEN. */
    protected void appendFilter(SqlBuilder sb) {
        if (!TextUtils.isEmpty(text)) {
            sb.and();
            sb.like("FIRMEN", "NAME", "%" + text + "%");
        }
        if (standIds != null && standIds.length > 0) {
            sb.and();
            sb.column("FIRMEN", "ID");
            sb.in();
            sb.append("(");
            sb.select(CursorHelper.qualify("FIRMEN_STAENDE_REL", "FIRMA_ID"));
            sb.from("FIRMEN_STAENDE_REL");
            sb.where();
            sb.equal("FIRMEN_STAENDE_REL", "STAND_ID", Arrays.asList(standIds));
            sb.append(")");
        }
        if (halls != null && halls.length > 0) {
            sb.and();
            sb.column("FIRMEN", "ID");
            sb.in();
            sb.append("(");
            sb.select(CursorHelper.qualify("FIRMEN_STAENDE_REL", "FIRMA_ID"));
            sb.from("FIRMEN_STAENDE_REL, STAENDE");
            sb.where();
            sb.column("FIRMEN_STAENDE_REL", "STAND_ID");
            sb.append("=");
            sb.column("STAENDE", "ID");
            sb.and();
            sb.equal("STAENDE", "HALLE", Arrays.asList(halls));
            sb.append(")");
        }
    }

    /** "AND FIRMEN.ID IN (SELECT FIRMA_ID FROM FIRMEN_THEMEN_REL WHERE THEMA_ID IN (?,...))" */
    protected static void appendThemes(SqlBuilder sb, List<String> themeIds) {
        sb.and();
        sb.column("FIRMEN", "ID");
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify("FIRMEN_THEMEN_REL", "FIRMA_ID"));
        sb.from("FIRMEN_THEMEN_REL");
        sb.where();
        sb.equal("FIRMEN_THEMEN_REL", "THEMA_ID", themeIds);
        sb.append(")");
    }

    @Override
    public Class getItemClass() {
        return Firm.class;
    }
}
