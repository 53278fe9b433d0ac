/*
 * Finds the maps (KARTEN rows) on which any of the given stands has an element. It walks from the
 * stands through STAENDE_KARTENELEMENTE_REL and KARTENELEMENTE to KARTEN with nested IN
 * subqueries. Each result row becomes a Karte through loadFromCursor, and getItemClass reports
 * that type.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the maps that show the given stands.
 */
public class KarteRequest extends BaseQuery {
    /**
     * Held as passed, without a copy; the list is read only when buildQuery runs.
     */
    private final List<String> standIds;

    public KarteRequest(String standId) {
        // A single stand id is wrapped into an immutable one-element list.
        this(Collections.singletonList(standId));
    }

    public KarteRequest(List<String> standIds) {
        this.standIds = standIds;
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Karte().loadFromCursor(cursor);
    }

    @Override
    protected SqlStatement buildQuery(ContentKind kind) {
        // SELECT * FROM KARTEN WHERE ID IN (SELECT KARTEN_ID FROM KARTENELEMENTE WHERE ID IN
        // (SELECT KARTENELEMENT_ID FROM STAENDE_KARTENELEMENTE_REL WHERE STAND_ID IN (...)))
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("KARTEN");
        sb.where();
        sb.append(CursorHelper.qualify("KARTEN", "ID"));
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify("KARTENELEMENTE", "KARTEN_ID"));
        sb.from("KARTENELEMENTE");
        sb.where();
        sb.append(CursorHelper.qualify("KARTENELEMENTE", "ID"));
        sb.in();
        sb.append("(");
        sb.select(CursorHelper.qualify("STAENDE_KARTENELEMENTE_REL", "KARTENELEMENT_ID"));
        sb.from("STAENDE_KARTENELEMENTE_REL");
        sb.where();
        sb.equal("STAENDE_KARTENELEMENTE_REL", "STAND_ID", standIds);
        // Closes both subqueries opened above. Because the outer filter is an IN, a map with
        // several matching elements or stands is returned only once. Example: stands S1 and S2
        // both placed on elements of map M2 yield a single M2 row.
        sb.append("))");
        return sb.build();
    }

    @Override
    public Class getItemClass() {
        return Karte.class;
    }
}
